/*
 * Pairs a category id with its name; both default to null when omitted.
 */
package com.evdevex.bolddeskmobileSDK.models

data class CategoryInfo(
    val id: Int? = null,
    val name: String? = null
)
