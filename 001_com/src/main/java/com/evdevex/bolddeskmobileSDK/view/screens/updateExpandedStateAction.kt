/*
 * Builds a no-argument callback that calls updateExpandedState on the captured ticket view model.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel

internal fun updateExpandedStateAction(ticketViewModel: TicketDetailsViewModel): () -> Unit = {
    updateExpandedState(ticketViewModel)
}
