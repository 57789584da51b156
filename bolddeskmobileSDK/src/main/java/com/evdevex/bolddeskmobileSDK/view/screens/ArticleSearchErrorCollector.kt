package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleSearchEvent
import kotlinx.coroutines.flow.FlowCollector

// Class ArticleSearchErrorCollector is responsible for handling articleSearch error events.
internal class ArticleSearchErrorCollector  (
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<ArticleSearchEvent> {
    // called with each value emitted by the flow, sequentially and suspends until collect
    // is ready to accept the next value while handling error events.
    override suspend fun emit(value: ArticleSearchEvent) {
        // Only KBArticleSearchErrorEvent produces a toast; any other ArticleSearchEvent passes
        // through this collector with no effect.
        when (value) {
            is ArticleSearchEvent.KBArticleSearchErrorEvent -> {
                // The stored Context is needed for the toast, so this collector holds it for as
                // long as it lives.
                ErrorLog.showErrorToast(context, value.isCatchError, value.message, value.exception, somethingWrongText)
            }
        }
    }
}
