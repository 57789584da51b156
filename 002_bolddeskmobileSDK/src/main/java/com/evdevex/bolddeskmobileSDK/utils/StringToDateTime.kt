/*
 * Formats ISO date-time strings for display. parseString converts a timestamp to the configured
 * app time zone and renders an uppercase date and time, optionally followed by a relative age from
 * getTimeAgo. stringToDateConversion reformats plain dates, and convertIsoStringToDateTime splits
 * an offset timestamp into a local date and time in the device zone. The two formatting helpers
 * return their input unchanged when parsing fails, while the other two throw.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.Context
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.abs

object StringToDateTime {
    fun parseString(
        context: Context?=null,
        data: String,
        includeTimeStamp: Boolean = false
    ): String {
        return try{
            val dateTime = ZonedDateTime.parse(data)
            // The instant is kept and only the zone changes, so 10:00Z shown in a +05:30 zone
            // becomes 03:30 PM.
            val indianFormat = dateTime.withZoneSameInstant(ZoneId.of(AppConstants.timeZoneName))
            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a")
            val output = indianFormat.format(formatter)
            if (includeTimeStamp) {
                // Without a context the relative part is left out, because its unit words come
                // from string resources; a failure inside getTimeAgo is caught below and returns
                // the raw input.
                context?.let { "${output.uppercase()} (${getTimeAgo(it,data)})" } ?: output.uppercase()
            } else {
                output.uppercase()
            }
        }catch (e : Exception){
            data
        }
    }

    fun getTimeAgo(context: Context,timestamp: String): String {
        // Throws on unparseable input; parseString is the caller that catches it.
        val createdTime: ZonedDateTime = ZonedDateTime.parse(timestamp)
        val currentDateTime: ZonedDateTime = ZonedDateTime.now(ZoneId.of(AppConstants.timeZoneName))
        var seconds: Long = abs(ChronoUnit.SECONDS.between(createdTime, currentDateTime))
        var minutes: Long = ChronoUnit.MINUTES.between(createdTime, currentDateTime)
        var hours: Long = ChronoUnit.HOURS.between(createdTime, currentDateTime)
        var days: Long = ChronoUnit.DAYS.between(createdTime, currentDateTime)
        val months:Long = ChronoUnit.MONTHS.between(createdTime, currentDateTime)
        val agoText = context.getString(R.string.agoText)
        // Pick the largest unit that is still below its next threshold
        return when {
            seconds < 60 -> "$seconds ${if (seconds == 1L) context.getString(R.string.secondText) else context.getString(
                R.string.secondsText
            )} $agoText"
            minutes < 60 -> "$minutes ${if (minutes == 1L) context.getString(R.string.minuteText) else context.getString(
                R.string.minutesText
            )} $agoText"
            hours < 24 -> "$hours ${if (hours == 1L) context.getString(R.string.hourText) else context.getString(
                R.string.hoursText
            )} $agoText"
            // Ages of 30 days or more fall through to whole calendar months between the two times.
            days < 30 -> "$days ${if (days == 1L) context.getString(R.string.dayText) else context.getString(
                R.string.daysText
            )} $agoText"
            else -> "$months ${if (months == 1L) context.getString(R.string.monthText) else context.getString(
                R.string.monthsText
            )} $agoText"
        }
    }

    fun stringToDateConversion(inputDate: String): String {
        return try {
            // Only yyyy-MM-dd input parses; anything else is returned unchanged by the catch.
            val inputFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
            val date = LocalDate.parse(inputDate, inputFormatter)
            val outputFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
            date.format(outputFormatter)
        }catch (e :Exception){
            inputDate
        }
    }

    fun convertIsoStringToDateTime(isoString:String): DateTime {
        // The string must carry an offset or this throws.
        val offsetDateTime = OffsetDateTime.parse(isoString)
        // Uses the device zone rather than AppConstants.timeZoneName, so the same input can land
        // on a different date than parseString shows.
        val date: LocalDate = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault()).toLocalDate()
        val time: LocalTime = offsetDateTime.atZoneSameInstant(ZoneId.systemDefault()).toLocalTime()

        return DateTime(date,time)
    }
}
