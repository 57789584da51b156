/*
 * Builds a suspending callback that passes an index to deleteTicketUpdates, with a block that
 * clears the message list's refresh flag and reloads its initial data.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel

internal fun deleteTicketUpdatesAt(
    ticketViewModel: TicketDetailsViewModel,
    ticketMessageModel: TicketMessageListViewModel
): suspend (Int) -> Unit = {
    ticketViewModel.deleteTicketUpdates(it) {
        ticketMessageModel.isRefreshing.value = false
        ticketMessageModel.loadInitialData()
    }
}
