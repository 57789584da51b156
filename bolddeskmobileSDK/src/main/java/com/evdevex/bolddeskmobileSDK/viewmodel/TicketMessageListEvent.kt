/*
 * Events for a ticket message list: a success carrying a message, or an error with a code, a catch
 * flag and an optional exception.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketMessageListEvent {
    data class TicketMessageSuccessEvent(val message: String) :
        TicketMessageListEvent

    data class TicketMessageListErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean,
        val exception: Exception? = null
    ) : TicketMessageListEvent
}
