/*
 * Formats ISO-8601 timestamp strings for display, using the time zone and date/time patterns read
 * from DateTimeSetting, or AppConstants.timeZoneName when asked for. parseString picks one of
 * three outputs: a relative "ago" phrase from getTimeAgo, a formatted date, or a formatted date
 * with the relative phrase in parentheses. getTooltipMessage adds the offset label from
 * extractUtcOffset. Most entry points catch parse errors and return the input unchanged.
 * getTimeAgo and convertIsoStringToDateTime instead let parse exceptions reach the caller.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.Context
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.regex.Pattern
import kotlin.math.abs

object StringToDateTime {
    fun parseString(
        context: Context? = null,
        data: String,
        includeTimeStamp: Boolean = false,
        useDefaultTimeZone: Boolean = false
    ): String {
        // Any failure, such as an unparsable string or an unknown zone id, falls to the catch,
        // which returns the raw input.
        return try {
            val utcDateTime = ZonedDateTime.parse(data)

            if (useDefaultTimeZone) {
                val zonedDateTime = utcDateTime
                    .withZoneSameInstant(ZoneId.of(AppConstants.timeZoneName))
                // The pattern is fixed here and does not come from DateTimeSetting; uppercase()
                // capitalises the month abbreviation and the AM/PM marker.
                val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a")
                zonedDateTime.format(formatter).uppercase()
            } else {
                val currentTime = ZonedDateTime.now(ZoneId.of(DateTimeSetting.ianaTimeZoneName))
                // The difference is negative for timestamps in the future, so they also pass the
                // under-24 test below.
                val hoursDifference = ChronoUnit.HOURS.between(utcDateTime, currentTime)

                // If the time difference is less than 24 hours, return time-ago format; otherwise, return formatted date
                if (hoursDifference < 24 && context != null) {
                    getTimeAgo(context, data)
                } else {
                    val zonedDateTime = utcDateTime
                        .withZoneSameInstant(ZoneId.of(DateTimeSetting.ianaTimeZoneName))
                    val formatter =
                        DateTimeFormatter.ofPattern(DateTimeSetting.dateFormat + " " + DateTimeSetting.timeFormat)
                    val dateTime = zonedDateTime.format(formatter).uppercase()
                    if (includeTimeStamp) {
                        if (context != null) {
                            dateTime + " (" + getTimeAgo(
                                context,
                                data
                            ) + ")"
                        } else {
                            dateTime
                        }
                    } else {
                        dateTime
                    }
                }
            }
        } catch (e: Exception) {
            data
        }
    }

    /**
     * Not wrapped in try: a bad timestamp throws here, and parseString catches it only because the
     * call sits inside its own try.
     */
    fun getTimeAgo(context: Context, timestamp: String): String {
        val createdAt = ZonedDateTime.parse(timestamp)
        // Get the current date and time in the configured time zone
        val currentDateTime = ZonedDateTime.now(ZoneId.of(DateTimeSetting.ianaTimeZoneName))
        // Only the seconds value is made absolute, so a future timestamp gives negative minutes,
        // hours and days, which are less than 60, 24 and 30.
        val seconds = abs(ChronoUnit.SECONDS.between(createdAt, currentDateTime))
        val minutes = ChronoUnit.MINUTES.between(createdAt, currentDateTime)
        val hours = ChronoUnit.HOURS.between(createdAt, currentDateTime)
        val days = ChronoUnit.DAYS.between(createdAt, currentDateTime)
        val months = ChronoUnit.MONTHS.between(createdAt, currentDateTime)

        val agoText = context.getString(R.string.agoText)

        // The smallest unit that fits is chosen. For example, 90 seconds is at least 60, minutes
        // is 1, so the singular minute resource is used. 45 days is at least 30, so months is 1
        // and gives the singular month resource.
        return when {
            seconds < 2 -> context.getString(R.string.justNowText)
            seconds < 60 -> "$seconds ${context.getString(R.string.secondsText)} $agoText"
            minutes < 60 -> "$minutes ${if (minutes == 1L) context.getString(R.string.minuteText) else context.getString(R.string.minutesText)} $agoText"
            hours < 24 -> "$hours ${if (hours == 1L) context.getString(R.string.hourText) else context.getString(R.string.hoursText)} $agoText"
            days < 30 -> "$days ${if (days == 1L) context.getString(R.string.dayText) else context.getString(R.string.daysText)} $agoText"
            else -> "$months ${if (months == 1L) context.getString(R.string.monthText) else context.getString(R.string.monthsText)} $agoText"
        }
    }

    /**
     * Converts a yyyy-MM-dd string to an abbreviated month, a two-digit day and the year. Any
     * other shape returns the input unchanged.
     */
    fun stringToDateConversion(inputDate: String): String {
        return try {
            // Define the input and output formats
            val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val date = LocalDate.parse(inputDate, inputFormatter)

            val outputFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
            date.format(outputFormatter)
        } catch (e: Exception) {
            inputDate
        }
    }

    /**
     * Uses the device's default zone rather than DateTimeSetting, and throws if the string carries
     * no offset.
     */
    fun convertIsoStringToDateTime(isoString: String): DateTime {
        val offsetDateTime = OffsetDateTime.parse(isoString)
        val date = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        val time = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault()).toLocalTime()
        return DateTime(date, time)
    }

    /**
     * Builds title + formatted date and time in the configured zone + offset label. Parse errors
     * return the raw data.
     */
    fun getTooltipMessage(
        data: String,
        title: String = ""
    ): String {
        return try {
            val utcDateTime = ZonedDateTime.parse(data)

            val zonedDateTime = utcDateTime
                .withZoneSameInstant(ZoneId.of(DateTimeSetting.ianaTimeZoneName))
            val formatter =
                DateTimeFormatter.ofPattern(DateTimeSetting.dateFormat + " " + DateTimeSetting.timeFormat)
            title + zonedDateTime.format(formatter)
                .uppercase() + " " + extractUtcOffset()
        } catch (e: Exception) {
            data
        }
    }

    /**
     * Returns the first "(UTC...)" group in DateTimeSetting.name. If there is no match or an error
     * occurs, it returns a fixed fallback label.
     */
    fun extractUtcOffset(): String {
        return try {
            val utcPattern = Pattern.compile("\\(UTC[^)]+\\)")
            val utcMatcher = utcPattern.matcher(DateTimeSetting.name)

            if (utcMatcher.find()) {
                utcMatcher.group(0)
            } else {
                "(UTC+05:30)"
            }
        } catch (e: Exception) {
            "(UTC+05:30)"
        }
    }
}
