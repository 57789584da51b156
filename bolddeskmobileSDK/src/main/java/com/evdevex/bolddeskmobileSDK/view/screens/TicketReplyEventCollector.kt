/*
 * Reacts to ticket reply events: a success hands results back to the previous screen, leaves the
 * reply screen and shows a success toast, while an error is shown through the error logger.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketReplyEventCollector(
    private val navController: NavController,
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketReplyEvent> {

    override suspend fun emit(value: TicketReplyEvent) {
        when (value) {
            is TicketReplyEvent.TicketReplySuccessEvent -> {
                // The flags are written into the previous entry's saved state before popping, so
                // that screen can read them once it is back on top; with no previous entry the
                // writes are skipped but the pop still runs.
                navController.previousBackStackEntry?.savedStateHandle?.let {
                    it["UpdateMessages"] = true
                    it["UpdatedStatusId"] = value.statusId
                }
                navController.popBackStack()
                ToastManager.show(
                    message = value.message,
                    type = ToastType.Success
                )
            }

            is TicketReplyEvent.TicketReplyErrorEvent -> {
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
