/*
 * Classifies the current screen from the Compose configuration as tablet or phone by width in dp,
 * and reports landscape orientation; composable code only.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

object ResponsiveDeviceInfo {
    private const val TABLET_MIN_WIDTH_DP = 600

    @Composable
    fun isTablet(): Boolean {
        val configuration = LocalConfiguration.current
        // Exactly 600 dp counts as a tablet.
        return configuration.screenWidthDp >= TABLET_MIN_WIDTH_DP
    }

    @Composable
    fun isMobile(): Boolean {
        return !isTablet()
    }

    @Composable
    fun isLandscape(): Boolean {
        return LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    }
}
