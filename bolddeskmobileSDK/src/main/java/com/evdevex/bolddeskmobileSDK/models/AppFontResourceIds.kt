package com.evdevex.bolddeskmobileSDK.models

/**
 * Data class representing fonts properties.
 */
data class AppFontResourceIds(
    val regular: Int,
    val medium: Int,
    val semiBold: Int,
    val bold: Int
)
