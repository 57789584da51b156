/*
 * Serializable settings pairing a fallback status id with a flag for creating follow-up tickets on
 * end-user replies.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class ClosedTicketStatusConfig(
    val fallbackStatusId: Int,
    val needToCreateFollowUpTicketOnEndUserReply: Boolean
)
