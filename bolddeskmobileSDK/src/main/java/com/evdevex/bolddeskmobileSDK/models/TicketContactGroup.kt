/*
 * Pairs a contact group name with its id; both are optional and default to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class TicketContactGroup(
    val name: String? = null,
    val id: Int? = null
)
