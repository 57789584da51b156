/*
 * Article search events, where the only case is an error with a message, code, catch flag and
 * optional exception.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface ArticleSearchEvent {
    data class KBArticleSearchErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : ArticleSearchEvent
}
