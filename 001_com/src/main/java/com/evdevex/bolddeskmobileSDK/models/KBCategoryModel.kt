package com.evdevex.bolddeskmobileSDK.models

/**
 * Both may be null, and nothing here ties count to categorylist's size.
 */
data class KBCategoryModel(
    val categorylist: List<CategoryItem>? = null,
    val count: Int? = null
)
