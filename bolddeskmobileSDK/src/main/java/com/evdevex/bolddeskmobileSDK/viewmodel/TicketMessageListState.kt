/*
 * Sealed states for a ticket message list: loading, loaded with ticket updates and screen state,
 * or failed.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.models.TicketUpdates

sealed interface TicketMessageListState {
    data object TicketMessageListLoadingState : TicketMessageListState

    data class TicketMessageListLoadedState(
        val messageItems: List<TicketUpdates>,
        val screenState: TicketListScreenState
    ) : TicketMessageListState

    /**
     * Carries both a readable message and a numeric code.
     */
    data class TicketMessageListErrorState(val errorMessage: String, val errorCode: Int) : TicketMessageListState
}
