/*
 * Describes one entry in a list of tickets, decoded and encoded with kotlinx.serialization.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so keys missing from the input decode without error.
 */
@Serializable
data class TicketListModel(
    val ticketId: Int? = null,
    val title: String? = null,
    val createdOn: String? = null,
    val status: TicketStatus? = null,
    val lastRepliedOn: String? = null,
    val requestedBy: RequestedBy? = null,
    val id: Int? = null
)
