/*
 * Models ticket-details outcomes as a sealed set with one error event and one success event.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketDetailsEvent {
    /**
     * Without extra arguments, isCatchError is false and exception is null.
     */
    data class TicketDetailsErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : TicketDetailsEvent

    data class TicketDetailsSuccessEvent(
        val message: String,
        val statusCode: Int
    ) : TicketDetailsEvent
}
