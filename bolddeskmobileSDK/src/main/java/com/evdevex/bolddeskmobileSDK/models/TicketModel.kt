/*
 * Holds paging, sort and filter parameters for a ticket list query; callers must give page and
 * perPage, and the rest have defaults.
 */
package com.evdevex.bolddeskmobileSDK.models

data class TicketModel(
    val page: Int,
    val perPage: Int,
    val orderBy: String = "createdOn desc",
    val conditions: Any? = null,
    val filterId: Any? = null,
    val q: List<String>? = null,
    val requiresCounts: Boolean = true,
    val textSearch: Any? = null,
    val viewTypeId: Int? = null,
    val brandIds: String? = null
)
