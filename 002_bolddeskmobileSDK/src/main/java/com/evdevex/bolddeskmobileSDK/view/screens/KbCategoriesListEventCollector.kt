/*
 * Collects knowledge base events and turns error events into toasts through ErrorLog, using the
 * screen's context and fallback text. Any event that is not an error event produces no output.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseEvent
import kotlinx.coroutines.flow.FlowCollector

internal class KbCategoriesListEventCollector(
    private val context: Context,
    private val somethingWrongText: String,
) : FlowCollector<KnowledgeBaseEvent> {
    override suspend fun emit(value: KnowledgeBaseEvent) {
        when (value) {
            is KnowledgeBaseEvent.KnowledgeBaseErrorEvent -> {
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
        }
    }
}
