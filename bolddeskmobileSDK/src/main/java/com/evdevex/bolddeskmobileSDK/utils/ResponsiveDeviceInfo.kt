package com.evdevex.bolddeskmobileSDK.utils

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

/**
 * Utility object to provide device-specific information like tablet detection.
 */
object ResponsiveDeviceInfo {

    /**
     * Width in dp below this is treated as mobile.
     */
    private const val TABLET_MIN_WIDTH_DP = 600

    /**
     * Determines if the current device is a tablet.
     * Uses screen width dp to detect tablets (>= 600dp).
     *
     * @return true if device is a tablet, false otherwise
     */
    @Composable
    fun isTablet(): Boolean {
        val configuration = LocalConfiguration.current
        // screenWidthDp follows the current orientation, so a wide phone in landscape can count as
        // a tablet. Reading LocalConfiguration recomposes callers when the configuration changes.
        return configuration.screenWidthDp >= TABLET_MIN_WIDTH_DP
    }

    /**
     * Determines if the current device is a mobile phone.
     * Uses screen width dp to detect phones (< 600dp).
     *
     * @return true if device is a phone, false otherwise
     */
    @Composable
    fun isMobile(): Boolean {
        // This is the exact complement of isTablet, so every width is one or the other.
        return !isTablet()
    }

    /**
     * Determines if the device is in landscape orientation.
     *
     * @return true if landscape, false if portrait
     */
    @Composable
    fun isLandscape(): Boolean {
        val configuration = LocalConfiguration.current
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
