/*
 * Provides a fixed list of two time patterns, numbered 1 and 2: 12-hour with AM/PM, then 24-hour.
 */
package com.evdevex.bolddeskmobileSDK.models

object TimeFormats {
    val formats = listOf(
        FormatOption(1, "hh:mm a"),
        FormatOption(2, "HH:mm")
    )
}
