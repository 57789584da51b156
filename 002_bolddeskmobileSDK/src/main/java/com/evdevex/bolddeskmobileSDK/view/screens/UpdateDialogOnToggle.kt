/*
 * A function object that forwards each visibility value to ticketDetailsPageUpdateDialog, along
 * with its captured scope, dialog flag and view model. It stands wherever a (Boolean) -> Unit
 * callback is expected.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

import kotlinx.coroutines.CoroutineScope

internal class UpdateDialogOnToggle(
    private val scope: CoroutineScope,
    private val showCloseTicketDialog: MutableState<Boolean>,
    private val ticketViewModel: TicketDetailsViewModel
): (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        ticketDetailsPageUpdateDialog(scope, showCloseTicketDialog, ticketViewModel, visible)
    }
}
