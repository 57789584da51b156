/*
 * Supplies a fixed ladder of text sizes from 12 to 24 sp, each passed through fontScalingConfig so
 * it follows or ignores the system font scale depending on the SDK setting.
 */
package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * FontSize is an object that contains several sizes of font to be used in the app.
 * It is used to give a consistent look and feel to the app.
 */
internal object FontSize {
    /**
     * The getters are composable because fontScalingConfig reads LocalDensity, and they recompute
     * the value on every read instead of storing it.
     */
    val small : TextUnit
    @Composable
        get() {
            return 12.sp.fontScalingConfig
        }
    val medium : TextUnit
    @Composable
        get() {
            return 14.sp.fontScalingConfig
        }
    val large : TextUnit
    @Composable
        get() {
            return 16.sp.fontScalingConfig
        }
    val xlarge : TextUnit
    @Composable
        get() {
            return 18.sp.fontScalingConfig
        }
    val xxlarge : TextUnit
    @Composable
        get() {
            return 20.sp.fontScalingConfig
        }
    val xxxlarge : TextUnit
    @Composable
        get() {
            return 24.sp.fontScalingConfig
        }
}
