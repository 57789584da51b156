/*
 * Opens the ticket properties in a dialog whose width and height fractions are taken from the
 * screen size and passed to TicketPropertiesDialogContent; dismissing the dialog pops the
 * navigation back stack.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController

// Dialog entry point that sizes itself from the screen and hosts the ticket content.
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun TicketPropertiesDialog(
    navController: NavController,
    ticketId: Int,
    isMyOrgTicket: Boolean
) {
    val configuration = LocalConfiguration.current

    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp

    // Larger screens get a dialog that covers less of the screen
    val widthFraction = if (screenWidthDp > 800.dp) 0.65f else 0.9f
    // The thresholds are strict, so an 800dp-wide phone still gets 0.9, while a 1280dp-tall tablet
    // gets 0.6 height instead of full height.
    val heightFraction = if (screenHeightDp > 1000.dp) 0.6f else 1f

    // Outside taps are ignored. The platform width cap is turned off so the computed fractions
    // decide the size.
    Dialog(
        onDismissRequest = { navController.popBackStack() },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        TicketPropertiesDialogContent(
            widthFraction,
            heightFraction,
            navController,
            ticketId,
            isMyOrgTicket
        )
    }
}
