/*
 * Ticket list state is one of three cases: loading, loaded with a screen state, or an error with a
 * message and code.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState

sealed interface TicketListState {
    object TicketListLoadingState : TicketListState
    data class TicketListLoadedState(val screenState: TicketListScreenState) : TicketListState
    /**
     * Unlike TicketListErrorEvent, this error case carries no exception or catch flag.
     */
    data class TicketListErrorState(val errorMessage: String, val errorCode:Int) : TicketListState
}
