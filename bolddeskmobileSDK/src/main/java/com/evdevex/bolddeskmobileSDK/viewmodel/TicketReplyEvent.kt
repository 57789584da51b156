/*
 * Because the interface is sealed, a when expression over a TicketReplyEvent can cover both
 * outcomes without an else branch.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketReplyEvent {
    /**
     * isCatchError and exception default to false and null, so callers may pass only the message
     * and code.
     */
    data class TicketReplyErrorEvent(val message: String,
                                     val errorCode: Int,
                                     val isCatchError: Boolean = false,
                                     val exception:Exception? = null) : TicketReplyEvent

    data class TicketReplySuccessEvent(val message: String,
                                       val statusId: Int) :
        TicketReplyEvent
}
