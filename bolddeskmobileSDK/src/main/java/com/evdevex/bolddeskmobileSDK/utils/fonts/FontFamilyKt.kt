@file:JvmName("FontFamilyKt")

package com.evdevex.bolddeskmobileSDK.utils.fonts

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.evdevex.bolddeskmobileSDK.R

// Centralized Inter Font Family
val interFontFamily = FontFamily(
    Font(R.font.inter_regular, FontWeight.Normal),
    Font(R.font.inter_regular, FontWeight.W400),
    Font(R.font.inter_medium, FontWeight.W500),
    Font(R.font.inter_semibold, FontWeight.W600),
    Font(R.font.inter_bold, FontWeight.W700),
)

// Custom Icons Font Family
val customIconFontFamily = FontFamily(
    Font(R.font.customicons, FontWeight.Normal)
)
