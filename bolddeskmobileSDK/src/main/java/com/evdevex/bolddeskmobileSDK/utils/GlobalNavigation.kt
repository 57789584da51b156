/*
 * Holds one process-wide NavController so callers without a reference can navigate.
 * getNavController returns null until setNavController runs, and again after clearNavController.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.annotation.SuppressLint
import androidx.navigation.NavController

object GlobalNavigation {
    @SuppressLint("StaticFieldLeak")
    private var globalNavigationController: NavController? = null

    fun setNavController(navController: NavController) {
        globalNavigationController = navController
    }

    fun getNavController(): NavController? {
        return globalNavigationController
    }

    fun clearNavController() {
        globalNavigationController = null
    }
}
