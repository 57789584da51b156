package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.compose.runtime.Composable

/**
 * Public theme access object for BOLD Desk SDK.
 * Provides access to theme properties for advanced use cases.
 */
object BoldDeskTheme {
    /**
     * Accesses the custom color scheme used by the BOLD Desk SDK.
     */
    val colors: CustomColorScheme
        /**
         * Composable getter because it reads a CompositionLocal, so it works only during
         * composition.
         */
        @Composable
        get() = LocalCustomColorScheme.current
}
