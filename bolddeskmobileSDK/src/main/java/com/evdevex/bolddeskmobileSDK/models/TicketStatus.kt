/*
 * Serializable ticket status with its description text and display colors.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class TicketStatus(
    val id: Int,
    val description: String,
    val backgroundColor: String,
    val textColor: String,
)
