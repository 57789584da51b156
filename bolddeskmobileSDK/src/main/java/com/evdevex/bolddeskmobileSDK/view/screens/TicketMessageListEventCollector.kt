/*
 * Collects events from the ticket message list and reports them as toasts: success events show
 * their message as a success toast, and error events go to the error logger with the context and
 * fallback text this collector was built with.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketMessageListEventCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketMessageListEvent> {

    override suspend fun emit(value: TicketMessageListEvent) {
        // The when has no else branch, so an event of any other type is dropped without effect.
        when (value) {
            is TicketMessageListEvent.TicketMessageSuccessEvent -> {
                ToastManager.show(
                    message = value.message,
                    type = ToastType.Success
                )
            }

            is TicketMessageListEvent.TicketMessageListErrorEvent -> {
                ErrorLog.showErrorToast(
                    context = context,
                    isCatchError = value.isCatchError,
                    message = value.message,
                    exception = value.exception,
                    somethingWrongText = somethingWrongText
                )
            }
        }
    }
}
