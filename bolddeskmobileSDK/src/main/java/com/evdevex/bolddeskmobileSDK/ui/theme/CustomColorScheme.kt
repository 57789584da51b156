/*
 * Bundles a fixed set of Compose Color values into one immutable palette object that can be built
 * once and passed around as a single value.
 */
package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Every property is a read-only val with no default, so each constructor call must supply all of
 * them. To vary a palette, the generated copy() takes named arguments: copy(errorColor =
 * Color.Red) changes only that color and keeps the rest. Generated equals compares every property.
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
    val attachmentPrimaryColor: Color,
    val primaryTertiaryColor: Color,
    val secondaryTertiaryColor: Color,
    val toasterBackgroundColor: Color,
    val errorToasterBackgroundColor: Color,
    val primaryLightBackgroundColor: Color,
    val feedbackCardBackgroundColor: Color,
    val dottedBorderColor: Color,
    val infoBannerColor: Color,
    val infoBannerIconColor: Color,
    val iconTertiaryColor: Color,
    val approvalIconColor: Color,
    val gray: Color,
)
