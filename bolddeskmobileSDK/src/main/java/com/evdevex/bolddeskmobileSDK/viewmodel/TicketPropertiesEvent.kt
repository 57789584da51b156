/*
 * Sealed outcomes for ticket properties: success or error.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

sealed interface TicketPropertiesEvent {
    /**
     * The flag and the exception default to false and null.
     */
    data class TicketPropertiesErrorEvent(val message: String, val errorCode: Int, val isCatchError : Boolean = false, val exception : Exception? = null): TicketPropertiesEvent
    data class TicketPropertiesSuccessEvent(val message: String): TicketPropertiesEvent
}
