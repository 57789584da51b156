/*
 * Adapts a text size to the SDK's font-scaling setting, returning it unchanged when system scaling
 * is on.
 */
@file:JvmName("FontSizeKt")

package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.evdevex.bolddeskmobileSDK.BoldDeskSDK

// When system font scaling is disabled, the density's font scale is divided out so the size stays fixed.
val TextUnit.fontScalingConfig: TextUnit
    @Composable
    get() {
        // At fontScale 1.5, 12 sp becomes 8 sp, which system scaling then renders as 12.
        return if (BoldDeskSDK.isSystemFontScalingEnabled()) {
            this
        } else {
            (this.value/LocalDensity.current.fontScale).sp
        }
    }
