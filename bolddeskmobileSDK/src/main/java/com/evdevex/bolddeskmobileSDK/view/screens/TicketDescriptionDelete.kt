/*
 * Suspending wrapper that forwards a description delete straight to the view model's
 * deleteDescription.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

internal suspend fun deleteTicketDescriptionFromPage(
    ticketViewModel: TicketDetailsViewModel
) {
    ticketViewModel.deleteDescription()
}
