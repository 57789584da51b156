/*
 * Formats dates for display in the zone named by AppConstants.timeZoneName. parseDate takes epoch
 * milliseconds and parseDateTime takes a DateTime's date and time parts. Neither throws: on
 * failure each returns a raw text form instead.
 */
package com.evdevex.bolddeskmobileSDK.utils

import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object DateTimeToStringConversion {
    fun parseDate(
        data: Long
    ): String {
        return try {
            val instant = Instant.ofEpochMilli(data)
            // ZoneId.of throws on an unknown zone name, so the catch returns the millisecond count
            // as plain text.
            val zonedDateTime = ZonedDateTime.ofInstant(instant, ZoneId.of(AppConstants.timeZoneName))
            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
            zonedDateTime.format(formatter)
        } catch (e: Exception) {
            data.toString()
        }
    }

    fun parseDateTime(
        dateTime: DateTime
    ): String {
        return try {
            val localDateTime = LocalDateTime.of(dateTime.date, dateTime.time)
            // The local date and time are read as wall-clock time in that zone and are not
            // shifted.
            val zonedDateTime = localDateTime.atZone(
                ZoneId.of(AppConstants.timeZoneName)
            )
            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a")
            zonedDateTime.format(formatter)
        } catch (e: Exception) {
            "${dateTime.date} ${dateTime.time}"
        }
    }

}
