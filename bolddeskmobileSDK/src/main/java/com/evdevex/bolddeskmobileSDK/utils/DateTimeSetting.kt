package com.evdevex.bolddeskmobileSDK.utils

import com.evdevex.bolddeskmobileSDK.models.TimeZoneInfo
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants

/**
 * Data class to store all the user's date and time settings and preferences.
 */
data class DateTimeSetting(
    val dateFormatId: Int,
    val dateFormat: String,
    val ianaTimeZoneName: String,
    val timeFormatId: Int,
    val timeFormat: String,
    val timeZoneId: Int,
    val timeZoneName: String,
    val timeZoneOffset: String,
    val timeZoneShortCode: String,
    val utcTimeZoneName: String,
    val selectedTimeZone: TimeZoneInfo? = null
) {
    /**
     * Each getter reads the manager on every access and returns a fixed default until
     * updateSetting has run.
     */
    companion object {

        // Returns the current time zone name or default "(UTC+05:30)".
        val name: String
            get() {
                return DateTimeSettingManager.instance.setting?.timeZoneName ?: "(UTC+05:30)"
            }
        // Returns the current time format preference or default "hh:mm a".
        val timeFormat: String
            get() {
                return DateTimeSettingManager.instance.setting?.timeFormat ?: "hh:mm a"
            }
        // Returns the current date format preference or default "MMM dd, yyyy".
        val dateFormat: String
            get() {
                return DateTimeSettingManager.instance.setting?.dateFormat ?: "MMM dd, yyyy"
            }
        // Returns the IANA time zone name or the default AppConstants.timeZoneName.
        val ianaTimeZoneName: String
            get() {
                return DateTimeSettingManager.instance.setting?.ianaTimeZoneName ?: AppConstants.timeZoneName
            }
    }
}
