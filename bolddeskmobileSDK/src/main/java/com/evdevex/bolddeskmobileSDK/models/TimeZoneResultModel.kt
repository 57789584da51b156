package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * Represents the result model for TimeZone.
 */
@Serializable
data class TimeZoneResultModel(
    /** The result of the TimeZone. */
    val result: List<TimeZoneInfo>,
)
