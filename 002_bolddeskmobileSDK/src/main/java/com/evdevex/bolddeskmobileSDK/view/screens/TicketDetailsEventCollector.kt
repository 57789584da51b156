/*
 * Collects ticket-detail events and turns each one into user feedback. Error events go to ErrorLog
 * along with a fallback text, and success events show their message as a short toast.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.widget.Toast

import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsEvent

import kotlinx.coroutines.flow.FlowCollector

internal class TicketDetailsEventCollector(
    private val context: Context,
    private val somethingWrongText: String
): FlowCollector<TicketDetailsEvent> {
    override suspend fun emit(event: TicketDetailsEvent) {
        when (event) {
            is TicketDetailsEvent.TicketDetailsErrorEvent -> {
                // All error details are handed over unchanged, together with somethingWrongText,
                // so ErrorLog chooses what the user sees.
                ErrorLog.showErrorToast(
                    context, event.isCatchError, event.message, event.exception,
                    somethingWrongText
                )
            }
            is TicketDetailsEvent.TicketDetailsSuccessEvent -> {
                // Toast needs a thread with a Looper, normally the main thread, so this collector
                // should be collected there.
                Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
