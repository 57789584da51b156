/*
 * Wraps an article listing: Gson fills articleList from the JSON key result, alongside counts and
 * a title.
 */
package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

data class ArticleListModel(
    @SerializedName("result") val articleList: List<ArticleListItem>? = null,
    val count: Int? = null,
    val sectionArticleCount: Int? = null,
    val title: String? = null,
    val description: String? = null
)
