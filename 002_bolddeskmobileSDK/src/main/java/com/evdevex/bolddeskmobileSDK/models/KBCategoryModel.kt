/*
 * Pairs a nullable list of category items with a nullable count, both defaulting to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class KBCategoryModel(
    val categorylist: List<CategoryItem>? = null,
    val count: Int? = null
)
