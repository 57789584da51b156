/*
 * Supplies the SDK's colours, fonts and Material theme. BoldDeskAndroidTheme picks the light or
 * dark CustomColorScheme from ThemeManager's preference. It provides that scheme through
 * LocalCustomColorScheme and wraps content in a MaterialTheme whose every text style uses the
 * configured font family. The light scheme is Compose state that updateCustomLightColorScheme
 * rewrites. The dark scheme is a fixed copy taken once from it.
 */
package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontFamilyConfig

/** The light scheme; applyTheme replaces its primary and accent, and every screen reading it recomposes. */
var customLightColorScheme by mutableStateOf(
    CustomColorScheme(
        primaryColor = Color(0xFF7F56D9), accentColor = Color(0xFFFFFFFF), outlineButtonColor = Color(0xFFD0D5DD),
        backgroundColor = Color(0xFFFFFFFF), errorColor = Color(0xFFD92D20), textPrimaryColor = Color(0xFF101828),
        textSecondaryColor = Color(0xFF344054), textTertiaryColor = Color(0xFF667085),
        textPlaceHolderColor = Color(0xFF98A2B3), textDisabledColor = Color(0xFFD0D5DD),
        buttonSecondaryColor = Color(0xFFF2F4F7), borderSecondaryColor = Color(0xFFEAECF0),
        iconPrimaryColor = Color(0xFF475467), textSemiBoldColor = Color(0xFF1D2939), purpleColor = Color(0xFF7F56D9),
        greenColor = Color(0xFF12B76A), shimmerBackgroundColor = Color(0xFFFFFFFF), dividerColor = Color(0xFFEAECF0),
        fieldDisabledColor = Color(0xFFF9FAFB), backgroundSecondaryColor = Color(0xFFF9FAFB),
        primaryBackgroundColor = Color(0xFFF2F4F7), secondaryBackgroundColor = Color(0xFFF9FAFB),
        appbarLightContentColor = Color(0xFFFFFFFF), cardPrimaryColor = Color(0xFFFFFFFF),
        dialogForegroundColor = Color(0xFFFFFFFF), shimmerCardColor = Color(0xFFEAECF0),
        shimmerSurfaceColor = Color(0xFFF9FAFB), attachmentPrimaryColor = Color(0xFFF2F4F7),
        primaryTertiaryColor = Color(0xFFF4EBFF), secondaryTertiaryColor = Color(0xFFF9F5FF),
        toasterBackgroundColor = Color(0xFF1D2939), errorToasterBackgroundColor = Color(0xFFB42318),
        primaryLightBackgroundColor = Color(0xFFF9F5FF), feedbackCardBackgroundColor = Color(0xFFF9FAFB),
        dottedBorderColor = Color(0xFF98A2B3), infoBannerColor = Color(0xFFEFF8FF), infoBannerIconColor = Color(0xFF1570EF),
        iconTertiaryColor = Color(0xFF98A2B3), approvalIconColor = Color(0xFF12B76A), gray = Color(0xFF667085),
    )
)
    /**
     * Only code in this file can assign it, so outside callers change it through
     * updateCustomLightColorScheme.
     */
    private set

/**
 * Computed once from the light scheme's starting value. It therefore inherits the fields not
 * listed here, such as purpleColor, greenColor, appbarLightContentColor and approvalIconColor, and
 * later calls to updateCustomLightColorScheme never change it.
 */
val customDarkColorScheme = customLightColorScheme.copy(
    primaryColor = Color(0xFF1F242F), accentColor = Color(0xFF9E77ED), outlineButtonColor = Color(0xFF333741),
    backgroundColor = Color(0xFF0C111D), errorColor = Color(0xFFF97066), textPrimaryColor = Color(0xFFF5F5F6),
    textSecondaryColor = Color(0xFFCECFD2), textTertiaryColor = Color(0xFF94969C), textPlaceHolderColor = Color(0xFF85888E),
    textDisabledColor = Color(0xFF61646C), buttonSecondaryColor = Color(0xFF1F242F), borderSecondaryColor = Color(0xFF1F242F),
    iconPrimaryColor = Color(0xFFCECFD2), textSemiBoldColor = Color(0xFFF5F5F6), shimmerBackgroundColor = Color(0xFF161B26),
    dividerColor = Color(0xFF1F242F), fieldDisabledColor = Color(0xFF161B26), backgroundSecondaryColor = Color(0xFF161B26),
    primaryBackgroundColor = Color(0xFF0C111D), secondaryBackgroundColor = Color(0xFF161B26),
    cardPrimaryColor = Color(0xFF161B26), dialogForegroundColor = Color(0xFF161B26), shimmerCardColor = Color(0xFF1F242F),
    shimmerSurfaceColor = Color(0xFF333741), attachmentPrimaryColor = Color(0xFF1F242F),
    primaryTertiaryColor = Color(0xFF2C1C5F), secondaryTertiaryColor = Color(0xFF1F242F),
    toasterBackgroundColor = Color(0xFF333741), primaryLightBackgroundColor = Color(0xFF1F242F),
    feedbackCardBackgroundColor = Color(0xFF161B26), dottedBorderColor = Color(0xFF61646C), infoBannerColor = Color(0xFF102A56),
    iconTertiaryColor = Color(0xFF85888E), gray = Color(0xFF94969C),
)

fun updateCustomLightColorScheme(primary: Color, accent: Color) {
    // copy keeps every other colour, and assigning a new object to the state is what notifies
    // readers. Only the light scheme changes, so the dark theme keeps its own primary and accent.
    customLightColorScheme = customLightColorScheme.copy(primaryColor = primary, accentColor = accent)
}

/**
 * Outside BoldDeskAndroidTheme the default factory supplies the light scheme. Because it is
 * static, providing a new value recomposes the whole subtree under the provider, not only the
 * readers.
 */
val LocalCustomColorScheme = staticCompositionLocalOf { customLightColorScheme }

/**
 * Defaults to the ThemeManager object itself, so isDarkTheme works even without a provider.
 */
val localThemeManager = staticCompositionLocalOf { ThemeManager }

/**
 * collectAsState subscribes to currentTheme, so changing the preference recomposes callers.
 */
@Composable
fun isDarkTheme(): Boolean = when (localThemeManager.current.currentTheme.collectAsState().value) {
    ThemePreference.LIGHT -> false
    ThemePreference.DARK -> true
    // SYSTEM defers to the device's dark mode setting.
    ThemePreference.SYSTEM -> isSystemInDarkTheme()
}

/** True when [color] is dark, so text and icons drawn on it take the light content colour. */
@Composable
fun isTextDarkColor(color: Color = BoldDeskTheme.colors.primaryColor): Boolean = color.luminance() < 0.5f

@Composable
fun BoldDeskAndroidTheme(content: @Composable () -> Unit) {
    val dark = isDarkTheme()
    // Reading customLightColorScheme here ties this composable to that state, so
    // updateCustomLightColorScheme recomposes the theme with the new colours.
    val colors = if (dark) customDarkColorScheme else customLightColorScheme
    val font = FontFamilyConfig.getConfiguredFontFamily()
    // Starts from Material's default Typography and copies each of its fifteen styles with only
    // the font family replaced, keeping sizes, weights and line heights. The arguments are
    // positional, so their order must match the Typography constructor.
    val typography = with(Typography()) {
        Typography(
            displayLarge.copy(fontFamily = font), displayMedium.copy(fontFamily = font), displaySmall.copy(fontFamily = font),
            headlineLarge.copy(fontFamily = font), headlineMedium.copy(fontFamily = font), headlineSmall.copy(fontFamily = font),
            titleLarge.copy(fontFamily = font), titleMedium.copy(fontFamily = font), titleSmall.copy(fontFamily = font),
            bodyLarge.copy(fontFamily = font), bodyMedium.copy(fontFamily = font), bodySmall.copy(fontFamily = font),
            labelLarge.copy(fontFamily = font), labelMedium.copy(fontFamily = font), labelSmall.copy(fontFamily = font),
        )
    }
    // Only primary, background, surface and error come from the custom scheme, with surface
    // reusing the background colour. Every other Material role keeps Material3's default for the
    // light or dark variant.
    val scheme = if (dark) darkColorScheme(primary = colors.primaryColor, background = colors.backgroundColor, surface = colors.backgroundColor, error = colors.errorColor)
    else lightColorScheme(primary = colors.primaryColor, background = colors.backgroundColor, surface = colors.backgroundColor, error = colors.errorColor)
    // Code reading LocalCustomColorScheme inside content gets the same scheme chosen above, while
    // Material components read the derived colorScheme.
    CompositionLocalProvider(LocalCustomColorScheme provides colors) {
        MaterialTheme(colorScheme = scheme, typography = typography, content = content)
    }
}
