/*
 * Ticket list events have a single case: an error whose flag and exception default to false and
 * null.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketListEvent {
    data class TicketListErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : TicketListEvent
}
