/*
 * Pairs a date and a time, each defaulting to the current clock.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import java.time.LocalDate
import java.time.LocalTime

data class DateTime(
    val date: LocalDate = LocalDate.now(),
    val time: LocalTime = LocalTime.now()
)
