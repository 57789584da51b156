/*
 * Ticket creation outcomes: a success message, or an error with a code, a catch flag defaulting to
 * false and an optional exception.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface CreateTicketEvent {

    data class CreateTicketSuccessEvent(val message: String) : CreateTicketEvent

    data class CreateTicketErrorEvent(
        val message: String,
        val errorCode: Int,
        val isCatchError: Boolean = false,
        val exception: Exception? = null
    ) : CreateTicketEvent
}
