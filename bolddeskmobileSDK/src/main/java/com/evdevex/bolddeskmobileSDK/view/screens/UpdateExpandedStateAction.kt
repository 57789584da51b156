/*
 * A no-argument callback that passes its captured view model to
 * ticketDetailsPageUpdateExpandedState, so a stable object can take the place of a lambda.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

internal class UpdateExpandedStateAction(
    private val ticketViewModel: TicketDetailsViewModel
): () -> Unit {
    override fun invoke() {
        ticketDetailsPageUpdateExpandedState(ticketViewModel)
    }
}
