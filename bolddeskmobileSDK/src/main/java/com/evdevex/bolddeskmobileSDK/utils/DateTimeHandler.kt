/*
 * Builds a DateTimeSetting from the user profile, the general settings and the time zone list held
 * by shared managers, then stores it in DateTimeSettingManager's single instance, where
 * DateTimeSetting's companion getters read it. A positive user time zone id wins; otherwise the
 * general settings id is used, and a failed lookup falls back to a zone built from general
 * settings. The fields are read when the handler is constructed, so the managers must be filled
 * before it is created.
 */
package com.evdevex.bolddeskmobileSDK.utils

import com.evdevex.bolddeskmobileSDK.models.DateFormats
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.GeneralSettings
import com.evdevex.bolddeskmobileSDK.models.TimeFormats
import com.evdevex.bolddeskmobileSDK.models.TimeZoneInfo
import com.evdevex.bolddeskmobileSDK.models.TimeZoneManager
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.models.UserProfile
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants

/**
 * Handles the initialization and configuration
 * of date, time, and time zone settings based on user and general settings.
 */
class DateTimeHandler {
    /**
     * These three fields are snapshots taken at construction, so this instance does not see later
     * changes to the managers.
     */
    val settings: GeneralSettings? = GeneralSettingManager.settings?.generalSettings
    val timeZones: List<TimeZoneInfo>? = TimeZoneManager.timeZones
    val userInfo: UserProfile? = UserInfoManager.userInfo

    /**
     * Initializes and updates the user's date-time preferences.
     *
     * Determines the appropriate time zone based on user and general settings,
     * and applies the selected date and time formats. Updates the global DateTimeSettingManager
     * with a new DateTimeSetting instance.
     */

    fun initializeDateSettings() {
        try {
            val userTimeZoneId = userInfo?.timeZoneId
            // Example: a user id of 0 or null selects settings?.timeZoneId, while a user id of 5
            // selects 5.
            val generaltimezone = if (userTimeZoneId != null && userTimeZoneId > 0) { userTimeZoneId } else { settings?.timeZoneId }

            val defaultTimeZone = TimeZoneInfo(
                id = settings?.timeZoneId ?: 1,
                name = settings?.timeZoneName ?: "India Standard Time",
                standardName = "",
                shortCode = "",
                offset = settings?.timeZoneOffset ?: "+05:30:00",
                dayLightName = settings?.timeZoneName ?: "(UTC+05:30) Chennai, Kolkata, Mumbai, New Delhi",
                timeZoneId = settings?.timeZoneId?.toString() ?: "1",
                ianaTimeZoneName = settings?.ianaTimeZoneName ?: AppConstants.timeZoneName
            )
            // If timeZones is null, or no entry's id matches (including when generaltimezone is
            // null), defaultTimeZone is used.
            val selectedTimeZone = timeZones?.find { it.id == generaltimezone }
            val timeZoneToUse = selectedTimeZone ?: defaultTimeZone

            val dateFormatId = settings?.dateFormatId ?: 2
            // The date format id defaults to 2 without settings, and an id missing from
            // DateFormats falls back to the literal pattern.
            val dateFormat = DateFormats.formats.find { it.value == dateFormatId }?.text ?: "MMM dd, yyyy"

            val timeFormatId = settings?.timeFormatId ?: 0
            val timeFormat = TimeFormats.formats.find { it.value == timeFormatId }?.text ?: "hh:mm a"

            // The offset, short code and UTC name are left empty and selectedTimeZone is null, so
            // only ids, names and formats are carried.
            val setting = DateTimeSetting(
                dateFormatId = dateFormatId,
                dateFormat = dateFormat,
                ianaTimeZoneName = timeZoneToUse.ianaTimeZoneName,
                timeFormatId = timeFormatId,
                timeFormat = timeFormat,
                timeZoneId = timeZoneToUse.id,
                timeZoneName = timeZoneToUse.name,
                timeZoneOffset = "",
                timeZoneShortCode = "",
                utcTimeZoneName = "",
                selectedTimeZone = null
            )
            // An exception in any earlier step skips this call, which leaves the previous setting
            // in place.
            DateTimeSettingManager.instance.updateSetting(setting)
        } catch (e: Exception) {
        }
    }
}
