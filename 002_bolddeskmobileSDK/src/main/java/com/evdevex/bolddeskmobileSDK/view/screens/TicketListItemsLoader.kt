/*
 * Reads the view model's hasLoaded flag and calls loadTicketItems only while it is false; this
 * code never sets that flag itself.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel

/**
 * Loads the ticket list only when it has not been loaded yet.
 */
fun loadTicketItemsIfNeeded(viewModel: TicketListViewModel) {
    if (!viewModel.hasLoaded.value) {
        viewModel.loadTicketItems()
    }
}
