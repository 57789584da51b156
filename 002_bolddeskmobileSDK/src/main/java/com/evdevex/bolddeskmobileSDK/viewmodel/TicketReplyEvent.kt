/*
 * Sealed result of a ticket reply, so when-matches over its two cases are exhaustive.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketReplyEvent {
    data class TicketReplySuccessEvent(val message: String) : TicketReplyEvent

    /**
     * The catch flag and exception default to false and null.
     */
    data class TicketReplyErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : TicketReplyEvent 
}
