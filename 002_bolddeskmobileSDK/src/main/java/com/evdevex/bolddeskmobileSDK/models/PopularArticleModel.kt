/*
 * Pairs a nullable list of article items with a nullable count, both defaulting to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class PopularArticleModel(
    val articleList: List<ArticleItem>? = null,
    val count: Int? = null
)
