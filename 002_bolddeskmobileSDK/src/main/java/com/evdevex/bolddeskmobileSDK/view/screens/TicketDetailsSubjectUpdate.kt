/*
 * Exposes a suspending entry point that hands an edited subject string to the details view model.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

/**
 * Saves the edited ticket subject through the ticket details view model.
 */
suspend fun saveTicketSubject(ticketViewModel: TicketDetailsViewModel, subject: String) {
    // Because this suspends until updateTicketSubject returns, callers must run it from a
    // coroutine.
    ticketViewModel.updateTicketSubject(subject)
}
