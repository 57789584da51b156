/*
 * Shows the ticket properties page in a large dialog, and dismissing the dialog navigates back up.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

// Dialog version -------------------------------------------------------------

@Composable
fun TicketPropertiesDialog(navController: NavController) {
    // Fractions of the available space taken by the dialog surface
    val widthFraction = 0.95f
    val heightFraction = 1f
    // Dismissing calls navigateUp, so the dialog closes by popping the navigation back stack
    // rather than by toggling local state.
    BaseDialog(
        onDismiss = { navController.navigateUp() },
        onConfirmButtonClick = { },
        title = "",
        confirmButtonLabel = "",
        dismissButtonLabel = "",
        dialogWidth = DialogWidth.Large,
        hasNoFixedHeight = true
    ) {
        // Padding comes after the fill modifiers, so the 16dp gutter on each side is taken from
        // the 95% width: with 400dp available, 380dp is claimed and the rounded surface is 348dp
        // wide.
        Surface(
            modifier = Modifier
                .fillMaxWidth(widthFraction)
                .fillMaxHeight(heightFraction).padding(horizontal = 16.dp),
            shape = RoundedCornerShape(18.dp),
            color = BoldDeskTheme.colors.backgroundColor
        ) {
            // The page gets the same controller, so its own navigation works on the back stack
            // this dialog pops.
            TicketPropertiesPage(navController)
        }
    }
}
