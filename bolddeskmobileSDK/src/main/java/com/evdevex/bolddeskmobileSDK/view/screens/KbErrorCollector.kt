/*
 * Collects knowledge base events from a flow and shows an error toast for each
 * KnowledgeBaseErrorEvent, passing its fields and the fallback text to ErrorLog.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for knowledge base events.
 * Shows an error toast for error events.
 */
internal class KbErrorCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<KnowledgeBaseEvent> {
    override suspend fun emit(event: KnowledgeBaseEvent) {
        // Any other event type falls through silently; this when is a statement, so it needs no
        // else branch.
        when (event) {
            is KnowledgeBaseEvent.KnowledgeBaseErrorEvent -> ErrorLog.showErrorToast(
                context,
                event.isCatchError,
                event.message,
                event.exception,
                somethingWrongText,
            )

        }
    }
}
