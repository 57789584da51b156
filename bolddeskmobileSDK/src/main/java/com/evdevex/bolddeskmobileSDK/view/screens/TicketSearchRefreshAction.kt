/*
 * Non-suspending invokable wrapper that triggers a refresh on the ticket search view model.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchViewModel

internal class TicketSearchRefreshAction(private val searchViewModel: TicketSearchViewModel) {
    operator fun invoke() {
        searchViewModel.onRefresh()
    }
}
