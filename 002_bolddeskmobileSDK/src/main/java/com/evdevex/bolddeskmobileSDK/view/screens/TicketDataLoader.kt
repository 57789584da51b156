/*
 * Starts the details load and then the message-list load. Both are skipped whenever
 * hasDetailsLoaded is already true, so repeat calls after loading do nothing.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel

internal suspend fun loadTicketDataIfNeeded(
    ticketViewModel: TicketDetailsViewModel,
    ticketMessageModel: TicketMessageListViewModel
) {
    if (!ticketViewModel.hasDetailsLoaded.value) {
        ticketViewModel.loadInitialItems()
        ticketMessageModel.loadInitialData()
    }
}
