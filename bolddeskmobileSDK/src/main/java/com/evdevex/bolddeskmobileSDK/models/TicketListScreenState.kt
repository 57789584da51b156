/*
 * Immutable state for a paged ticket list; a default instance starts with no items, no error, not
 * loading and at page zero.
 */
package com.evdevex.bolddeskmobileSDK.models

data class TicketListScreenState (
    val isLoading: Boolean = false,
    val ticketItems: List<TicketListModel> = emptyList(),
    val error: String? = null,
    val requestFailed: Boolean = false,
    val endReached: Boolean = false,
    val page: Int = 0
)
