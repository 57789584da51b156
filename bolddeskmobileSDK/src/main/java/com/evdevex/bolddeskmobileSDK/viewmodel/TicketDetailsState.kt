/*
 * Ticket details state is either loading, with no data, or loaded, holding one TicketDetails.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.TicketDetails

sealed interface TicketDetailsState {
    data object TicketDetailsLoadingState : TicketDetailsState

    data class TicketDetailsLoadedState(val ticketDetails: TicketDetails) : TicketDetailsState
}
