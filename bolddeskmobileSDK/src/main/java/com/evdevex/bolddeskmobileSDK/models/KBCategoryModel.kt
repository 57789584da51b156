/*
 * Holds a category list with its count.
 */
package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

data class KBCategoryModel(
    @SerializedName(value = "result", alternate = ["categorylist"])
    val categorylist: List<CategoryItem>? = null,
    val count: Int? = null
)
