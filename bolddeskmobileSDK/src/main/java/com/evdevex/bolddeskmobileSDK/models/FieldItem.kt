/*
 * Option entry where only id and name are required and the other properties default to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class FieldItem(
    val isReadOnly: Boolean? = null,
    val isPrivate: Boolean? = null,
    val sortOrder: Int? = null,
    val isSystemDefault: Boolean? = null,
    val id: Int,
    val name: String
)
