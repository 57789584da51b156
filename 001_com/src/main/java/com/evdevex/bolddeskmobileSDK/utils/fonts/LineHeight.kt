/*
 * Provides fixed line-height sizes from small to extra-large, each re-evaluated per composable
 * access by passing its sp value through getFontScalingConfig.
 */
package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object LineHeight {

    val heightXS @Composable get() = 18.sp.getFontScalingConfig()

    val heightSM @Composable get() = 20.sp.getFontScalingConfig()

    val heightMD @Composable get() = 24.sp.getFontScalingConfig()

    val heightLG @Composable get() = 28.sp.getFontScalingConfig()

    val heightXL @Composable get() = 30.sp.getFontScalingConfig()

    val heightDXS @Composable get() = 32.sp.getFontScalingConfig()
}
