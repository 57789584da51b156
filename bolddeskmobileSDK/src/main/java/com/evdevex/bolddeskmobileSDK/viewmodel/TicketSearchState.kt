/*
 * Closed set of three states, initial and loading as singletons and loaded as a data class
 * carrying tickets and a TicketListScreenState, so a when over it can be exhaustive.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState

sealed interface TicketSearchState {
    object TicketSearchInitialState : TicketSearchState
    object TicketSearchLoadingState : TicketSearchState
    data class TicketSearchLoadedState(val ticketItems: List<TicketListModel>, val state: TicketListScreenState) : TicketSearchState
}
