/*
 * Defines the SDK's fixed text sizes, from 12 to 24 sp. Each size goes through fontScalingConfig,
 * so the system font scale applies only when the SDK enables it. The getters are composable
 * because that extension reads LocalDensity.
 */
package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

object FontSize {
    val small: TextUnit
        @Composable
        get() = 12.sp.fontScalingConfig

    val medium: TextUnit
        @Composable
        get() = 14.sp.fontScalingConfig

    val large: TextUnit
        @Composable
        get() = 16.sp.fontScalingConfig

    val xlarge: TextUnit
        @Composable
        get() = 18.sp.fontScalingConfig

    val xxlarge: TextUnit
        @Composable
        get() = 20.sp.fontScalingConfig

    val xxxlarge: TextUnit
        /**
         * With SDK scaling off and a system fontScale of 1.5, this returns 24 / 1.5 = 16.sp.
         */
        @Composable
        get() = 24.sp.fontScalingConfig
}
