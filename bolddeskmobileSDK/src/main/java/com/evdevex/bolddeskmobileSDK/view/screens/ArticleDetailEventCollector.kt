/*
 * Turns each ArticleDetailEvent into user feedback. An instance is passed to a flow's collect, so
 * emit runs once for each event on the collecting coroutine. Error events go to ErrorLog and
 * success events go to ToastManager.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailEvent
import kotlinx.coroutines.flow.FlowCollector

// Use case: Structured event collection for the article view page.
// Handles side effects: error display and success feedback using Toast system.
class ArticleDetailEventCollector(
    private val context: Context,
    private val somethingWrongText: String,
    private val feedBackSuccessMessage: String
) : FlowCollector<ArticleDetailEvent> {

    override suspend fun emit(value: ArticleDetailEvent) {
        when (value) {
            is ArticleDetailEvent.ArticleDetailErrorEvent -> {
                // The event's catch flag, message and exception are passed on unchanged, together
                // with somethingWrongText.
                ErrorLog.showErrorToast(
                    context,
                    value.isCatchError,
                    value.message,
                    value.exception,
                    somethingWrongText
                )
            }
            
            is ArticleDetailEvent.ArticleDetailSuccessEvent -> {
                // An empty message falls back to feedBackSuccessMessage, so the success toast
                // never shows empty text.
                ToastManager.show(
                    value.message.ifEmpty { feedBackSuccessMessage },
                    ToastType.Success
                )
            }
        }
    }
}
