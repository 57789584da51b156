package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * Represents time zone information.
 */
@Serializable
data class TimeZoneInfo(
    val id: Int,
    val standardName: String,
    val dayLightName: String,
    val shortCode: String,
    val offset: String,
    val name: String,
    val timeZoneId: String,
    val ianaTimeZoneName: String
)
