/*
 * Suspending helper that hands the edited subject string unchanged to the view model's
 * updateTicketSubject.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

internal suspend fun editSubject(
    ticketViewModel: TicketDetailsViewModel,
    subject: String
) {
    ticketViewModel.updateTicketSubject(subject)
}
