/*
 * Holds one update entry on a ticket (comment text, attachments, timestamps and author), decoded
 * by kotlinx.serialization under the JSON keys named in each SerialName.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except updateFlagId must appear in the JSON, and updateFlagId becomes null when
 * absent; hasAttachment is kept as sent, not computed from attachments.
 */
@Serializable
data class TicketUpdates(
    @SerialName("commentId")
    val commentId: Int,
    @SerialName("description")
    val description: String,
    @SerialName("hasAttachment")
    val hasAttachment: Boolean,
    @SerialName("attachments")
    val attachments: List<Attachment>,
    @SerialName("createdOn")
    val createdOn: String,
    @SerialName("updatedOn")
    val updatedOn: String,
    @SerialName("updatedBy")
    val updatedBy: User,
    @SerialName("isOdd")
    val isOdd: Boolean,
    @SerialName("updateFlagId")
    val updateFlagId: Int? = null
)
