/*
 * Defines the single error event of a ticket message list, with an optional caught exception.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketMessageListEvent {
    data class TicketMessageListErrorEvent(
        val message: String, val errorCode: Int, val isCatchError: Boolean, val exception: Exception? = null
    ) : TicketMessageListEvent
}
