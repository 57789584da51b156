/*
 * This class does the same forwarding as UpdateDialogOnToggle. It passes each visibility value,
 * together with the captured scope, dialog flag and view model, to ticketDetailsPageUpdateDialog
 * as a (Boolean) -> Unit callback.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

import kotlinx.coroutines.CoroutineScope

internal class UpdateDialogOnToggleSecond(
    private val scope: CoroutineScope,
    private val showCloseTicketDialog: MutableState<Boolean>,
    private val ticketViewModel: TicketDetailsViewModel
): (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        ticketDetailsPageUpdateDialog(scope, showCloseTicketDialog, ticketViewModel, visible)
    }
}
