package com.evdevex.bolddeskmobileSDK.models

/**
 * Nothing here ties count to articleList's size; both default to null.
 */
data class PopularArticleModel
constructor(
val articleList: List<ArticleItem>? = null,
val count: Int? = null,
)
