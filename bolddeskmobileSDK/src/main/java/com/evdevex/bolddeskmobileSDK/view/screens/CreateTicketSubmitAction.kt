/*
 * Wraps the view model's ticket creation in a suspend callable, letting a caller trigger
 * submission from a coroutine.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope

internal class CreateTicketSubmitAction(
    private val createTicketViewModel: CreateTicketViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        createTicketViewModel.createTicket()
    }
}
