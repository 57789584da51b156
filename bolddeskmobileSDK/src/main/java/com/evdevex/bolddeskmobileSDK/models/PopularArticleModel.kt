/*
 * Gson fills articleList from either a "result" or an "articleList" JSON key, and both fields
 * default to null.
 */
package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

data class PopularArticleModel
constructor(
@SerializedName(value = "result", alternate = ["articleList"])
val articleList: List<ArticleItem>? = null,
val count: Int? = null,
)
