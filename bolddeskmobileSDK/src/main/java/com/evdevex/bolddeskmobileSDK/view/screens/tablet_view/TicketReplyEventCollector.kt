/*
 * Collects reply outcome events from the view model's flow and turns each one into UI feedback. A
 * success closes the dialog with true and the event's status id, then shows a success toast. An
 * error leaves the dialog open and shows a failure toast with the event's message.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

internal class TicketReplyEventCollector(
    private val onDismissReplyDialog: (Boolean, Int?) -> Unit,
) : kotlinx.coroutines.flow.FlowCollector<com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent> {
    override suspend fun emit(value: com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent) {
        when (value) {
            is com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent.TicketReplySuccessEvent -> {
                // The close request is made before the toast is shown.
                onDismissReplyDialog(true, value.statusId)
                com.evdevex.bolddeskmobileSDK.utils.ToastManager.show(
                    value.message,
                    com.evdevex.bolddeskmobileSDK.utils.ToastType.Success
                )
            }
            is com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyEvent.TicketReplyErrorEvent -> {
                com.evdevex.bolddeskmobileSDK.utils.ToastManager.show(
                    value.message,
                    com.evdevex.bolddeskmobileSDK.utils.ToastType.Failure
                )
            }
        }
    }
}
