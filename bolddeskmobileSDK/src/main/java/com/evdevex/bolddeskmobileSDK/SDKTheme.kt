/*
 * Enumerates the three theme choices: light, dark, or follow system.
 */
package com.evdevex.bolddeskmobileSDK

enum class SDKTheme {
    LIGHT,
    DARK,
    SYSTEM
}
