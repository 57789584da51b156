/*
 * Invokable wrapper that asks the ticket search view model to load more results; invoking it
 * suspends.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchViewModel

internal class TicketSearchLoadMoreAction(private val searchViewModel: TicketSearchViewModel) {
    suspend operator fun invoke() {
        searchViewModel.onLoadMore()
    }
}
