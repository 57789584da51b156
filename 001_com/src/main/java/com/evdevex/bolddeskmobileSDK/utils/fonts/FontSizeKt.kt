@file:JvmName("FontSizeKt")

package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK

/**
 * Keeps the text size as is when system font scaling is enabled in the SDK;
 * otherwise divides it by the system fontScale so the system setting has no effect.
 * Use `.fontScalingConfig` on any TextUnit to apply this behavior.
 */
val TextUnit.fontScalingConfig: TextUnit
    @Composable
    get() {
        return if (BoldDeskSupportSDK.isSystemFontScalingEnabled()) {
            this
        } else {
            // Dividing offsets the system scale, so 16sp at fontScale 1.25 becomes 12.8sp and
            // renders close to an unscaled 16sp.
            val scale = LocalDensity.current.fontScale
            (this.value / scale).sp
        }
    }
