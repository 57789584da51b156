/*
 * Wraps one required, non-null TicketDetails value as a response container.
 */
package com.evdevex.bolddeskmobileSDK.models

data class TicketDetailsResponse(
    val ticketDetails: TicketDetails,
)
