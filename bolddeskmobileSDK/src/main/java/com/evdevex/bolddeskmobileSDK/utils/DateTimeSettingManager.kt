package com.evdevex.bolddeskmobileSDK.utils

/**
 * Singleton manager for storing and updating the current DateTimeSetting.
 */
class DateTimeSettingManager private constructor() {
    // The currently active DateTimeSetting instance, representing user preferences for date and time settings.
    var setting: DateTimeSetting? = null
        /**
         * Null until the first updateSetting; outside code can only replace it whole through that
         * method.
         */
        private set

    // Updates the current DateTimeSetting with the provided new setting.

    fun updateSetting(newSetting: DateTimeSetting) {
        setting = newSetting
    }

    companion object {
        /**
         * One shared instance, created when the companion object is first loaded.
         */
        val instance: DateTimeSettingManager = DateTimeSettingManager()
    }
}
