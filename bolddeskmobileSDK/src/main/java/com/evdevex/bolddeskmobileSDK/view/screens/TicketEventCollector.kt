/*
 * Acts as a flow collector for ticket-details events and turns each into on-screen feedback: error
 * events go to ErrorLog.showErrorToast with the stored context, and success events go to
 * ToastManager as a success toast.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketEventCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketDetailsEvent> {
    override suspend fun emit(value: TicketDetailsEvent) {
        when (value) {
            is TicketDetailsEvent.TicketDetailsErrorEvent -> {
                // Each error call passes the event's isCatchError, message and exception, plus the
                // constructor's somethingWrongText.
                ErrorLog.showErrorToast(
                    context,
                    value.isCatchError,
                    value.message,
                    value.exception,
                    somethingWrongText
                )
            }

            is TicketDetailsEvent.TicketDetailsSuccessEvent -> {
                ToastManager.show(value.message, ToastType.Success)
            }
        }
    }
}
