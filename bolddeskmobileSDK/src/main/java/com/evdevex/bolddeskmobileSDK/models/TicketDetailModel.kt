/*
 * Summarizes a ticket with its Status; only title can be reassigned, and no field may be null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class TicketDetailModel(
    var title: String,
    val description: String,
    val status: Status,
    val createdOn: String,
    val requesterName: String
)
