package com.evdevex.bolddeskmobileSDK.models

/**
 * Article item class.
 * @param id - To represent the id of the article.
 * @param title - To represent the title of the article.
 * @param slugTitle - To represent the slug title of the article.
 */
data class ArticleItem(
    val id: Int? = null, // To represent the id of the article.
    val title: String? = null, // To represent the title of the article.
    val slugTitle: String? = null, // To represent the slug title of the article.
)
