/*
 * Collects ticket search events and shows a toast through ErrorLog for each error event. The toast
 * uses the event's catch flag, message and exception, with the constructor's fallback text.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketSearchEventCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketSearchEvent> {
    override suspend fun emit(event: TicketSearchEvent) {
        // Only TicketSearchErrorEvent has a branch, so other events pass through with no action.
        when (event) {
            is TicketSearchEvent.TicketSearchErrorEvent -> {
                ErrorLog.showErrorToast(
                    context,
                    event.isCatchError,
                    event.message,
                    event.exception,
                    somethingWrongText
                )
            }
        }
    }
}
