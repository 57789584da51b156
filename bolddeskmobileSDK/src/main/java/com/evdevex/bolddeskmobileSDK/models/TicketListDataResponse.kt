package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys; decoding fails if either key is missing.
 */
@Serializable
data class TicketListDataResponse(
  val result: List<TicketListModel>, // The result of the tickets list.
  val count: Int // The count of the tickets list.
)
