package com.evdevex.bolddeskmobileSDK.models

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Manages the TimeZoneData.
 */
object TimeZoneManager {
    /**
     * A nullable list of TimeZoneInfo objects representing a collection
     * of time zone information. This list collects essential time zone
     * details like the standard name, day light name, shortcode, offset,
     * name, time zone id, and IANA time zone name.
     *
     * @property timeZones Mutable state list containing time zone information.
     *                  Each item is an instance of the TimeZoneInfo class.
     */
    var timeZones: List<TimeZoneInfo>? by mutableStateOf(null)
        /**
         * Writes go only through updateSettings; because this is Compose state, composables
         * reading timeZones recompose on each assignment.
         */
        private set

    /**
     * Updates the list of time zones with the provided data.
     *
     * @param datas List of TimeZoneInfo objects to update the time zones.
     */
    fun updateSettings(datas: List<TimeZoneInfo>) {
        // Replaces the whole list, so readers see null only before the first update.
        timeZones = datas
    }
}
