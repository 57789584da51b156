/*
 * Turns article detail events collected from a flow into user feedback: error events are handed to
 * ErrorLog.showErrorToast, and success events show a short toast. The collector keeps only the
 * context and two screen strings.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.widget.Toast
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ArticleViewPageEventCollector(
    private val context: Context,
    private val somethingWrongText: String,
    private val feedBackSuccessMessage: String,
) : FlowCollector<ArticleDetailEvent> {
    override suspend fun emit(value: ArticleDetailEvent) {
        when (value) {
            is ArticleDetailEvent.ArticleDetailErrorEvent -> {
                // The event's catch flag, message and exception pass through unchanged, with
                // somethingWrongText supplied as the final argument.
                ErrorLog.showErrorToast(
                    context,
                    value.isCatchError,
                    value.message,
                    value.exception,
                    somethingWrongText,
                )
            }
            is ArticleDetailEvent.ArticleDetailSuccessEvent -> {
                // Fall back to the screen's success text when the event carries no message.
                val displayMessage = value.message.ifEmpty { feedBackSuccessMessage }
                // LENGTH_SHORT keeps the confirmation brief.
                Toast.makeText(context, displayMessage, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
