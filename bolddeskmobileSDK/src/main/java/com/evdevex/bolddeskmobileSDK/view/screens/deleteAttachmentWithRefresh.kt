/*
 * Builds a suspending callback that deletes an attachment by index, handing deleteAttachment a
 * block that resets the message list's refresh flag and reloads its data.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel

internal fun deleteAttachmentWithRefresh(
    ticketViewModel: TicketDetailsViewModel,
    ticketMessageModel: TicketMessageListViewModel
): suspend (Int) -> Unit = { index ->
    ticketViewModel.deleteAttachment(index  , false) {
        ticketMessageModel.isRefreshing.value = false
        ticketMessageModel.loadInitialData()
    }
}
