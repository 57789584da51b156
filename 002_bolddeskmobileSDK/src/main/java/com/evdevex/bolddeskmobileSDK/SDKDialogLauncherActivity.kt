/*
 * Hosts a single navigation dialog over an empty placeholder screen and closes the activity once
 * that dialog is gone. onCreate reads the start route from the intent extra and builds a NavHost
 * whose start destination is the placeholder. A LaunchedEffect then navigates to the requested
 * route and sets a remembered flag. A destination listener ignores every change until that flag is
 * set, then finishes the activity when the back stack is down to the placeholder alone.
 */
package com.evdevex.bolddeskmobileSDK

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor_dhasg_w
import com.evdevex.bolddeskmobileSDK.view.screens.CreateTicketDialog

/**
 * Activity that hosts and presents Navigation Dialogs (like Create Ticket)
 * and finishes once the dialog has been closed.
 */
class SDKDialogLauncherActivity : AppCompatActivity() {
    companion object {
        // Start destination of the NavHost; the requested dialog is opened on top of it
        private const val PLACEHOLDER_ROUTE = "dialog_launcher_placeholder"
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 1. Get the starting route.
        val startRoute = intent.getStringExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION")

        // Without a route there is nothing to show, so the activity ends before any content is
        // set.
        if (startRoute == null) {
            finish()
            return
        }

        // 2. Set up the NavHost
        setContent {
            BoldDeskAndroidTheme {
                val window = this@SDKDialogLauncherActivity.window
                val view = window.decorView
                val insetsController = WindowInsetsControllerCompat(window, view)
                // Status bar icons are drawn in the light-background style exactly when
                // isTextDarkColor_dhasg_w() returns false.
                insetsController.isAppearanceLightStatusBars = !isTextDarkColor_dhasg_w()
                val navController = rememberNavController()
                // Track when initial route has actually been set
                var hasNavigatedToDialogInitially by remember { mutableStateOf(false) }

                NavHost(
                    navController = navController,
                    // Start with a placeholder, not startRoute; startRoute is navigated to afterwards
                    startDestination = PLACEHOLDER_ROUTE
                ) {
                    // Placeholder destination that stays beneath the dialog
                    composable(PLACEHOLDER_ROUTE) {
                        // Intentionally empty
                    }

                    // Only handle the create ticket dialog route
                    dialog("createTicketDialog") {
                        CreateTicketDialog(navController)
                    }
                }

                // 3. Navigate to the startRoute ONCE when the composable launches
                LaunchedEffect(startRoute) {
                    // rememberNavController keeps its back stack across activity recreation, so
                    // this effect can run again while the dialog is already on top.
                    navController.navigate(startRoute) {
                        // In that case launchSingleTop stops a second copy of the dialog from
                        // stacking on the first.
                        launchSingleTop = true
                    }
                    // Mark that initial navigation has been completed
                    hasNavigatedToDialogInitially = true
                }

                // 4. Listen for when the user dismisses the dialog
                DisposableEffect(Unit) {
                    // addOnDestinationChangedListener calls the listener at once with the current
                    // destination, which is the placeholder with no previous entry.
                    val listener = NavController.OnDestinationChangedListener { controller, destination, _ ->
                        // Only process destination changes after initial navigation is complete
                        if (!hasNavigatedToDialogInitially) {
                            return@OnDestinationChangedListener
                        }

                        val currentRoute = destination.route

                        // Back at the placeholder route with no previous entry means the dialog
                        // has been closed, so finish the activity.
                        if (currentRoute == PLACEHOLDER_ROUTE && controller.previousBackStackEntry == null) {
                            // Reached after the dialog is popped, for example by dismissal or
                            // back, leaving the placeholder as the only entry.
                            finish()
                        }
                    }
                    navController.addOnDestinationChangedListener(listener)
                    // Removing the listener on dispose keeps the NavController from calling a
                    // listener whose composition has left.
                    onDispose {
                        navController.removeOnDestinationChangedListener(listener)
                    }
                }
            }
        }
    }
}
