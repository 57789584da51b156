/*
 * Detects gesture navigation from the window insets and stores the answer in gestureModeEnabled.
 * The value stays false until checkSystemNavigationMode runs, and it is false below Android Q or
 * when any exception occurs.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.app.Activity
import android.os.Build
import androidx.core.view.WindowInsetsCompat

object NavigationDetails {
    var gestureModeEnabled: Boolean = false
        private set

    fun checkSystemNavigationMode(activity: Activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val insets = WindowInsetsCompat.toWindowInsetsCompat(
                    activity.window.decorView.rootWindowInsets
                )
                val gestureInsets = insets.getInsetsIgnoringVisibility(
                    WindowInsetsCompat.Type.systemGestures()
                )
                val navBarInsets = insets.getInsetsIgnoringVisibility(
                    WindowInsetsCompat.Type.navigationBars()
                )
                // Gesture mode means side gesture areas exist while the navigation bar takes no
                // side space; for example, a left gesture inset of 30 with nav-bar left and right
                // of 0 gives true.
                val isGestureMode = (gestureInsets.left > 0 || gestureInsets.right > 0) &&
                        (navBarInsets.left == 0 && navBarInsets.right == 0)
                gestureModeEnabled = isGestureMode
            } else {
                gestureModeEnabled = false
            }
        } catch (e: Exception) {
            gestureModeEnabled = false
        }
    }
}
