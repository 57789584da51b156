/*
 * Invokable wrapper that asks the ticket message list view model to refresh when called.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel

internal class TicketMessageRefreshAction(private val ticketMessageModel: TicketMessageListViewModel) {

    suspend operator fun invoke() {
        ticketMessageModel.onRefresh()
    }
}
