package com.evdevex.bolddeskmobileSDK.ui.theme

/**
 * Enum for theme preference options.
 */
enum class ThemePreference {
    /**
     * Light theme preference.
     */
    LIGHT,
    /**
     * Dark theme preference.
     */
    DARK,
    /**
     * System theme preference, following the device setting.
     */
    SYSTEM
}
