/*
 * Search error event carrying a message, code and optional caught exception.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketSearchEvent {
    data class TicketSearchErrorEvent(val message: String, val errorCode: Int, val isCatchError: Boolean = false, val exception: Exception? = null) : TicketSearchEvent
}
