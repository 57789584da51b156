/*
 * Collects ticket list events from a flow and turns each error event into a toast through
 * ErrorLog.showErrorToast. The toast receives the event's catch flag, message and exception, plus
 * the fallback text given at construction.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketListEventCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketListEvent> {
    override suspend fun emit(event: TicketListEvent) {
        // Only TicketListErrorEvent has a branch, so any other event is collected without effect.
        when (event) {
            is TicketListEvent.TicketListErrorEvent -> {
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
