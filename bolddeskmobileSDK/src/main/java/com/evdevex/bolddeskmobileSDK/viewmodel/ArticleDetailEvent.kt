/*
 * Closed set of article detail outcomes: an error carrying a message, code and optional exception,
 * or a success message.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface ArticleDetailEvent {
    data class ArticleDetailErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : ArticleDetailEvent
    data class ArticleDetailSuccessEvent(val message: String) : ArticleDetailEvent
}
