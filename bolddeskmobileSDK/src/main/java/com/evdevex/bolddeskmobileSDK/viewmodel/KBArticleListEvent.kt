package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface KBArticleListEvent {
    /**
     * isCatchError and exception default to false and null when nothing was caught.
     */
    data class KBArticleListErrorEvent(
        val message: String, val errorCode: Int,
        val isCatchError: Boolean = false, val exception: java.lang.Exception? = null
    ) : KBArticleListEvent

    /**
     * Requests the next page of articles for the KBArticle list.
     */
    object LoadMoreArticles : KBArticleListEvent
}
