package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.evdevex.bolddeskmobileSDK.models.AppFontResourceIds

/**
 * Configuration for font family usage across the SDK.
 *
 * By default, the SDK uses a built-in Inter font family. However, you can customize this
 * behavior by providing your own custom font family.
 *
 * ## Default behavior (no custom fonts):
 * - Uses the built-in Inter font family
 * - No additional configuration required
 *
 * ## Custom fonts (optional):
 * - Call `FontFamilyConfig.setAppFonts()` **only if you want to use custom fonts**
 * - The SDK will then apply your custom font family across all components
 */
object FontFamilyConfig {
    /**
     * Internal app-defined font family converted from AppFontResourceIds.
     * This is NOT exposed publicly - only set via setAppFonts().
     */
    private var internalAppFontFamily: FontFamily? = null

    /**
     * The library's default font family (Inter) that is always available as a fallback
     * when no app font family has been set.
     */
    val libraryDefaultFontFamily: FontFamily = interFontFamily

    /**
     * Sets custom fonts for the SDK using AppFontResourceIds.
     *
     * **This method converts AppFontResourceIds to FontFamily internally.**
     *
     * Call this method **only if you want to override the default Inter font** with your own custom font family.
     * If not called, the SDK will use the default Inter font family automatically.
     *
     * @param fontResourceIds AppFontResourceIds containing regular, medium, semiBold, and bold font resource IDs
     */
    fun setAppFonts(fontResourceIds: AppFontResourceIds) {
        // Each call replaces any earlier family. The four resources map to weights 400, 500, 600
        // and 700, and Compose substitutes the nearest of these for any other requested weight.
        internalAppFontFamily = FontFamily(
            Font(fontResourceIds.regular, FontWeight.Normal),
            Font(fontResourceIds.medium, FontWeight.Medium),
            Font(fontResourceIds.semiBold, FontWeight.SemiBold),
            Font(fontResourceIds.bold, FontWeight.Bold)
        )
    }

    /**
     * Returns the currently configured font family.
     *
     * If no custom fonts are set via `setAppFonts()`, this returns the
     * default Inter font family. Otherwise, it returns the custom font family set by `setAppFonts()`.
     */
    fun getConfiguredFontFamily(): FontFamily {
        // This stays Inter until setAppFonts is called, and after that the custom family is
        // returned on every call.
        return internalAppFontFamily ?: libraryDefaultFontFamily
    }
}
