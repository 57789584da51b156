/*
 * Starts the first load of ticket details and messages, and also properties for tickets opened
 * from search, unless details are already loaded or the screen was opened directly.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

internal fun loadTicketDetailsIfNeeded(
    ticketViewModel: TicketDetailsViewModel,
    openedDirectly: Boolean,
    ticketMessageModel: TicketMessageListViewModel,
    openedViaSearchPage: Boolean,
    ticketPropertiesViewModel: TicketPropertiesViewModel
) {
    // Both conditions must hold, so openedDirectly = true skips every load even when
    // hasDetailsLoaded is false.
    if (!ticketViewModel.hasDetailsLoaded.value && !openedDirectly) {
        ticketViewModel.loadInitialItems()
        ticketMessageModel.loadInitialData()
        // Properties load only on the search path; for other entry points only details and
        // messages load here.
        if (openedViaSearchPage) {
            ticketPropertiesViewModel.loadTicketProperties()
        }
    }
}
