/*
 * Holds one ticket's summary for a list; every field defaults to null, so kotlinx decoding accepts
 * input missing any key.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class TicketListModel(
    val ticketId: Int? = null,
    val title: String? = null,
    val lastRepliedOn: String? = null,
    val createdOn: String? = null,
    val status: TicketStatus? = null,
    val requestedBy: RequestedBy? = null,
    val id: Int? = null
)
