/*
 * Supplies line heights from 18 to 32 sp, each passed through fontScalingConfig so they scale or
 * stay fixed under the same rule as the FontSize values.
 */
package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * LineHeight is an object that contains several line heights to be used in the app.
 * It is used to give a consistent look and feel to the app.
 */
object LineHeight {
    /**
     * Each getter must run inside composition. Because sizes and heights share one adjustment, a
     * pairing such as 14 sp text on a 20 sp line keeps its ratio under either setting.
     */
    val heightXS : TextUnit @Composable
        get() {
            return 18.sp.fontScalingConfig
        }
    val heightSM : TextUnit @Composable
        get() {
            return 20.sp.fontScalingConfig
        }
    val heightMD : TextUnit @Composable
        get() {
            return 24.sp.fontScalingConfig
        }
    val heightLG : TextUnit @Composable
        get() {
            return 28.sp.fontScalingConfig
        }
    val heightXL : TextUnit @Composable
        get() {
            return 30.sp.fontScalingConfig
        }
    val heightDXS : TextUnit @Composable
        get() {
            return 32.sp.fontScalingConfig
        }
}
