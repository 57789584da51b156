/*
 * Pairs a numeric id with a name; unlike Attachment, it is not marked @Serializable.
 */
package com.evdevex.bolddeskmobileSDK.models

data class BasicFieldModel(
    val id: Int,
    val name: String
)
