package com.evdevex.bolddeskmobileSDK

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowInsetsControllerCompat
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskAndroidTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.ToastHost
import com.evdevex.bolddeskmobileSDK.view.screens.CreateTicketDialog

class SDKDialogLauncherActivity : AppCompatActivity() {

    // Route of the invisible start destination the dialog is shown over
    companion object {
        private const val PLACEHOLDER_ROUTE = "dialog_launcher_placeholder"
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Get the initial dialog route from the intent
        // The SDK's start string "createTicketDialog" opens the dialog as opened directly.
        val startDestinationRoute = intent.getStringExtra("com.evdevex.bolddeskmobileSDK.START_DESTINATION")
            ?.let { if (it == "createTicketDialog") "createTicketDialog/true" else it }

        // If no valid destination route is provided, this activity has no purpose, finish it immediately.
        if (startDestinationRoute == null) {
            // Finishing before setContent means no UI is ever built for a missing route.
            finish()
            return
        }

        setContent {
            BoldDeskAndroidTheme {
                val window = this@SDKDialogLauncherActivity.window
                val insetsController = WindowInsetsControllerCompat(window, window.decorView)
                // Status bar icons are switched to dark when isTextDarkColor() is false; this is
                // reapplied on each recomposition of the theme block.
                insetsController.isAppearanceLightStatusBars = !isTextDarkColor()

                // Create an isolated NavController for this dialog instance
                val navController = rememberNavController()
                var hasNavigatedToDialogInitially by remember { mutableStateOf(false) }

                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.TopStart
                ) {
                    NavHost(
                        navController = navController,
                        startDestination = PLACEHOLDER_ROUTE // Start with an invisible placeholder
                    ) {
                        // Define the invisible placeholder composable
                        composable(PLACEHOLDER_ROUTE) {
                            // Empty content, as the main content will be the dialog itself.
                            // Dialogs are drawn on top of the composable that initiated them.
                            // A completely empty composable ensures it doesn't interfere.
                        }

                        // Define the SDK dialog destination with its argument
                        dialog(
                            route = "createTicketDialog/{openedDirectly}",
                            arguments = listOf(
                                navArgument("openedDirectly") {
                                    type = NavType.BoolType
                                }
                            )
                        ) { backStackEntry ->
                            val openedDirectly =
                                backStackEntry.arguments?.getBoolean("openedDirectly")
                                    ?: false

                            CreateTicketDialog(
                                navController = navController,
                                openedDirectly = openedDirectly
                            )
                        }
                    }
                    ToastHost()
                }

                // Handle the initial navigation: Navigate to the SDK dialog
                // after the composable is ready.
                LaunchedEffect(startDestinationRoute) {
                    // The route must match a registered destination, such as
                    // "createTicketDialog/true"; Navigation throws for a route it cannot resolve.
                    // If the activity is recreated this effect runs again, and launchSingleTop
                    // keeps that from stacking a second dialog.
                    navController.navigate(startDestinationRoute) {
                        // Ensure only one instance of this dialog is on top of its isolated stack
                        launchSingleTop = true
                    }
                    // Set only after navigate returns, so the placeholder event from graph setup
                    // can never trigger finish.
                    hasNavigatedToDialogInitially = true
                }

                // LISTENER FOR DESTINATION CHANGES TO CONTROL ACTIVITY FINISH
                DisposableEffect(Unit) {
                    val listener =
                        NavController.OnDestinationChangedListener { controller, destination, _ ->
                            if (!hasNavigatedToDialogInitially) {
                                return@OnDestinationChangedListener
                            }
                            val currentRoute = destination.route
                            // Reaching the placeholder with nothing below it means the dialog was
                            // popped, so the activity closes instead of leaving an empty screen
                            // behind.
                            if (currentRoute == PLACEHOLDER_ROUTE && controller.previousBackStackEntry == null) {
                                finish()
                            }
                        }
                    navController.addOnDestinationChangedListener(listener)
                    // Removing the listener on dispose stops a discarded composition from still
                    // calling finish.
                    onDispose { navController.removeOnDestinationChangedListener(listener) }
                }
            }
        }
    }
}
