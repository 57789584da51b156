package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * Represents the requester of a ticket.
 *
 * @property name The name of the requester.
 * @property displayName The name displayed for the requester.
 * @property userId The unique user ID of the requester.
 * @property requesterPhone The phone number of the requester, if provided.
 */
@Serializable
data class RequestedBy(
    val name: String,
    val displayName: String,
    val userId: Int,
    val requesterPhone: String? = null
)
