package com.evdevex.bolddeskmobileSDK.models

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Holds the app settings (knowledge base, contact us, general settings) loaded from the server.
 */
object GeneralSettingManager {
    var settings: GeneralSettingResult? by mutableStateOf(null)
        private set

    fun updateSettings(data: GeneralSettingResult) {
        settings = data
    }
}
