/*
 * Groups a full palette of Compose colors into one immutable value that callers build once and
 * read by role.
 */
package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * No property has a default, so each construction must supply every color; as a data class, copy
 * derives a variant changing only some colors, and equality compares all of them.
 */
data class CustomColorScheme(
    val primaryColor: Color,
    val accentColor: Color,
    val outlineButtonColor: Color,
    val backgroundColor: Color,
    val errorColor: Color,
    val textPrimaryColor: Color,
    val textSecondaryColor: Color,
    val textTertiaryColor: Color,
    val textPlaceHolderColor: Color,
    val textDisabledColor: Color,
    val buttonSecondaryColor: Color,
    val borderSecondaryColor: Color,
    val iconPrimaryColor: Color,
    val textSemiBoldColor: Color,
    val purpleColor: Color,
    val greenColor: Color,
    val shimmerBackgroundColor: Color,
    val dividerColor: Color,
    val fieldDisabledColor: Color,
    val backgroundSecondaryColor: Color,
    val primaryBackgroundColor: Color,
    val secondaryBackgroundColor: Color,
    val appbarLightContentColor: Color,
    val cardPrimaryColor: Color,
    val dialogForegroundColor: Color,
    val shimmerCardColor: Color,
    val shimmerSurfaceColor: Color,
    val attachmentPrimaryColor: Color
)
