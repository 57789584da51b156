/*
 * Wraps a coroutine scope, the showCloseTicketDialog state and the ticket view model as a
 * (Boolean) -> Unit callback that forwards every show value to updateDialog.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import kotlinx.coroutines.CoroutineScope

internal class ReopenTicketDialogToggle(
    private val scope: CoroutineScope,
    private val showCloseTicketDialog: MutableState<Boolean>,
    private val ticketViewModel: TicketDetailsViewModel
) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        updateDialog(scope, showCloseTicketDialog, ticketViewModel, show)
    }
}
