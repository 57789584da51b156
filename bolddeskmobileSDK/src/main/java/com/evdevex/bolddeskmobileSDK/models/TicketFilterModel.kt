package com.evdevex.bolddeskmobileSDK.models

/**
 * @property id Identifier of the filter item.
 */
data class TicketFilterModel(
  val id: String?,
  val text: String?,
  val value: String?
)
