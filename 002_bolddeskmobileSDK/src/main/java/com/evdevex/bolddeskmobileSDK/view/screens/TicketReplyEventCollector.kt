/*
 * Handles the outcome of sending a ticket reply. On success it flags the previous screen to
 * refresh its messages, leaves the reply screen and shows the event's message as a short toast. On
 * error it shows an error toast through ErrorLog, using the fallback text given at construction.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.widget.Toast
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent
import kotlinx.coroutines.flow.FlowCollector

internal class TicketReplyEventCollector(
    private val navController: NavController,
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketReplyEvent> {
    override suspend fun emit(event: TicketReplyEvent) {
        when (event) {
            is TicketReplyEvent.TicketReplySuccessEvent -> {
                // The UpdateMessages flag must be written before popBackStack, while the target is
                // still the previous entry. If there is no previous entry, the ?. chain skips the
                // write.
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "UpdateMessages",
                    true
                )
                // Popping returns to the screen that now holds the UpdateMessages flag in its
                // saved state.
                navController.popBackStack()
                Toast.makeText(context, event.message, Toast.LENGTH_SHORT).show()
            }

            is TicketReplyEvent.TicketReplyErrorEvent -> {
                // Error events only show a toast, so the user stays on the reply screen.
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
