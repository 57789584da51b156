package com.evdevex.bolddeskmobileSDK

import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.utils.GlobalNavigation

/**
 * Registers the navigation controller with the SDK and with global navigation.
 */
internal suspend fun mainActivityOnCreateNavInit(
    navController: NavHostController,
    isMobile: Boolean,
) {
    // Both receive the same controller, so the SDK and global navigation work on one back stack.
    BoldDeskSDK.initNavController(navController, isMobile)
    GlobalNavigation.setNavController(navController)
}
