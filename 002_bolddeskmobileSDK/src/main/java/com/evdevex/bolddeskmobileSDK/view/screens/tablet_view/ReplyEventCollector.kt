/*
 * Reacts to ticket reply results collected from a flow by closing the reply dialog and showing
 * each event's message as a short toast.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import android.content.Context
import android.widget.Toast
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent
import kotlinx.coroutines.flow.FlowCollector

class ReplyEventCollector(
    private val onDismissReplyDialog: (Boolean) -> Unit,
    private val context: Context
) : FlowCollector<TicketReplyEvent> {
    override suspend fun emit(value: TicketReplyEvent) {
        when (value) {
            is TicketReplyEvent.TicketReplySuccessEvent -> {
                // Only a success dismisses the dialog, passing true; the error branch leaves it
                // open and only shows the toast.
                onDismissReplyDialog(true)
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
            is TicketReplyEvent.TicketReplyErrorEvent -> {
                Toast.makeText(context, value.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
