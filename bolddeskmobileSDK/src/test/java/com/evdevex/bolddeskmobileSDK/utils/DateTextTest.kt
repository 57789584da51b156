/*
 * Checks how StringToDateTime turns timestamps into text under each configured date and time
 * format, in Berlin time. applySettings loads general settings from JSON, empties the time-zone
 * list and re-initialises DateTimeHandler, and every parse after it uses those settings. Recent
 * times read as time-ago text, and older ones as a formatted date.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.evdevex.bolddeskmobileSDK.models.DateFormats
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingResult
import com.evdevex.bolddeskmobileSDK.models.TimeFormats
import com.evdevex.bolddeskmobileSDK.models.TimeZoneManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DateTextTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The settings go into the managers' shared state, so every check first re-applies the format
     * pair it needs.
     */
    private fun applySettings(dateFormatId: Int, timeFormatId: Int) {
        val json = """{"knowledgeBase":{},"contactUs":{},"isAnonymous":false,"generalSettings":{
            "dateFormatId":$dateFormatId,"timeFormatId":$timeFormatId,"timeZoneId":7,
            "timeZoneName":"(UTC+01:00) Berlin","ianaTimeZoneName":"Europe/Berlin"}}"""
        GeneralSettingManager.updateSettings(CustomJsonParser.parseJson<GeneralSettingResult>(json)!!)
        TimeZoneManager.updateSettings(emptyList())
        DateTimeHandler().initializeDateSettings()
    }

    @Test
    fun recentTimesReadAsTimeAgo() {
        applySettings(2, 1)
        val now = ZonedDateTime.now()
        assertEquals("Just now", StringToDateTime.parseString(context, now.toString()))
        // 5 minutes 3 seconds reads as 5 minutes, and 61 minutes rounds down to 1 hour.
        assertEquals("5 minutes ago", StringToDateTime.parseString(context, now.minusMinutes(5).minusSeconds(3).toString()))
        assertEquals("1 hour ago", StringToDateTime.parseString(context, now.minusMinutes(61).toString()))
        val old = now.minusDays(3).toString()
        // With includeTimeStamp, a three-day-old time gives the formatted date followed by its age
        // in parentheses.
        assertEquals(true, StringToDateTime.parseString(context, old, includeTimeStamp = true).endsWith("(3 days ago)"))
    }

    @Test
    fun olderTimesUseTheConfiguredDateAndTimeFormat() {
        val utc = "2024-01-05T14:07:00Z"
        // Every date format is paired with every time format; the expected text joins their
        // patterns, converts to Berlin time and upper-cases the result.
        for (date in DateFormats.formats) for (time in TimeFormats.formats) {
            applySettings(date.value, time.value)
            val expected = ZonedDateTime.parse(utc).withZoneSameInstant(java.time.ZoneId.of("Europe/Berlin"))
                .format(DateTimeFormatter.ofPattern(date.text + " " + time.text, Locale.getDefault())).uppercase()
            assertEquals(expected, StringToDateTime.parseString(context, utc))
            assertEquals("$expected (UTC+01:00)", StringToDateTime.getTooltipMessage(utc))
        }
        applySettings(2, 1)
        // Format ids 2 and 1 with no context: 14:07 UTC is 15:07 in Berlin, printed as 03:07 PM.
        assertEquals("JAN 05, 2024 03:07 PM", StringToDateTime.parseString(null, utc))
        // Text that is not a date comes back unchanged.
        assertEquals("not a date", StringToDateTime.parseString(context, "not a date"))
    }
}
