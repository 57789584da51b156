/*
 * Models the three states of a ticket message list screen: loading, loaded with a screen state
 * snapshot, or failed with a message and a code.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState

sealed interface TicketMessageListState {
    data object TicketMessageListLoadingState : TicketMessageListState

    data class TicketMessageListLoadedState(
        val items: String,
        val screenState: TicketListScreenState,
    ) : TicketMessageListState

    data class TicketMessageListErrorState(
        val errorMessage: String,
        val errorCode: Int,
    ) : TicketMessageListState
}
