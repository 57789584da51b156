package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

/**
 * Article category model class.
 * @param categorylist - To represent the category list.
 * @param count - To represent the count of the category.
 */
data class ArticleCategoryModel(
    @SerializedName("result") // Mapping the JSON property to categorylist.
    val categorylist: List<BasicFieldModel>? = null, // To represent the category list.
    val count: Int?=null, // To represent the count of the category.
)
