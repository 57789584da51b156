/*
 * Bundles a coroutine scope, the showCloseTicketDialog state and the ticket view model into a
 * reusable (Boolean) -> Unit callback.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import kotlinx.coroutines.CoroutineScope

internal class CloseTicketDialogToggle(
    private val scope: CoroutineScope,
    private val showCloseTicketDialog: MutableState<Boolean>,
    private val ticketViewModel: TicketDetailsViewModel
) : (Boolean) -> Unit {
    /**
     * Delegates the flag unchanged to updateDialog; the class adds no logic of its own.
     */
    override fun invoke(show: Boolean) {
        updateDialog(scope, showCloseTicketDialog, ticketViewModel, show)
    }
}
