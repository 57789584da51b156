/*
 * Serializable payload pairing a list of ticket updates with two integer counts.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class TicketUpdatesResponse (val ticketUpdates : List<TicketUpdates>, val totalListCount : Int, val listCount : Int)
