/*
 * Gives composables the current custom color scheme through one shared accessor.
 */
package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.compose.runtime.Composable

object BoldDeskTheme {
    val colors: CustomColorScheme
        /**
         * Being composable, this getter only works inside composition.
         */
        @Composable
        get() = LocalCustomColorScheme.current
}
