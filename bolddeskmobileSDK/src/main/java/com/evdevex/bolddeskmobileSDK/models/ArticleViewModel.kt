package com.evdevex.bolddeskmobileSDK.models

/**
 * ArticleViewModel holds the details of an article.
 */
data class ArticleViewModel(
    /**
     * Title of the article.
     */
    val title: String? = null,
    /**
     * Description of the article.
     */
    val description: String? = null,
    /**
     * SlugTitle of the article.
     */
    val slugTitle: String? = null,
    /**
     * Editor Type Id of the article.
     */
    val editorTypeId: Int? = null,
    /**
     * List of attachments of the article.
     */
    val attachmentList: List<Any>? = null,
    /**
     * Category Id of the article.
     */
    val categoryId: Int? = null,
    /**
     * Replicate Category Id List of the article.
     */
    val replicateCategoryId: List<Int>? = null
)
