/*
 * Holds one ticket's details as an immutable value: its text, attachments, the users who created,
 * updated and requested it, and its status and dates.
 */
package com.evdevex.bolddeskmobileSDK.models

/**
 * Dates stay as unparsed strings, and equality and copy cover every field.
 */
data class TicketDetails(
    val ticketId: Int,
    val title: String,
    val description: String,
    val hasAttachment: Boolean,
    val dataToken: String?,
    val attachments: List<Attachment>,
    val createdBy: User,
    val updatedBy: User,
    val requester: User,
    val updatedOn: String,
    val updateCount: Int,
    val status: String,
    val createdOn: String,
    val closedOn: String?, // Nullable date string
    val needToDisplayContactGroupField: Boolean,
    val updateFlagId: String?, // Nullable flag ID
    val commentId: Int,
    val updatedByUserId: Int,
    val isArchived: Boolean,
    val ticketStatusId: Int,
    val ticketFormId: Int
)
