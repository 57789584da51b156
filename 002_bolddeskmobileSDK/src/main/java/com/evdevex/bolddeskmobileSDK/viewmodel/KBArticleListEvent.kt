/*
 * Defines the events the KB article list can emit: a request for more articles or an error report.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface KBArticleListEvent {
    /**
     * Singleton with no data, so it is matched by identity.
     */
    object LoadMoreArticles :
        KBArticleListEvent

    /**
     * isCatchError defaults to false and exception to null when omitted.
     */
    data class KBArticleListErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : KBArticleListEvent
}
