/*
 * Builds pieces of a ticket-creation screen in Jetpack Compose: a dialog used as a navigation
 * destination, a reset text action and an app-bar icon. The dialog sizes itself from the current
 * screen configuration and closes by popping the navigation back stack, so it must be shown from a
 * NavController destination. The reset action and icon choose their colour from isTextDarkColor,
 * and the reset action is locked while a ticket is being created.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun CreateTicketDialog(navController: NavController) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp

    // Larger screens get a narrower / shorter dialog
    val dialogWidthFraction = if (screenWidthDp > 800.dp) {
        0.65f
    } else 0.9f

    // Only heights above 1000 dp shrink the card to 0.6; otherwise it fills the full available
    // height.
    val dialogHeightFraction = if (screenHeightDp > 1000.dp) {
        0.6f
    } else 1f

    // Remembered per navController so recompositions reuse the same lambda, and dismissing means
    // leaving this destination.
    val onDismissRequest: () -> Unit = remember(navController) {
        {
            navController.popBackStack()
        }
    }

    // Outside taps never dismiss it, and the platform default width is turned off so the fractions
    // above alone decide the size.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(dialogWidthFraction)
                .fillMaxHeight(dialogHeightFraction)
        ) {
        }
    }
}

@Composable
private fun ResetFieldsAction(
    createTicketViewModel: CreateTicketViewModel,
    isCreatingTicket: State<Boolean>
) {
    Text(
        stringResource(id = R.string.reset),
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
            .clickable(
                enabled = !isCreatingTicket.value,
                onClick = remember(createTicketViewModel) {
                    {
                        createTicketViewModel.getFormFields_2()
                    }
                }
            ),
        color = if (isTextDarkColor()) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textPrimaryColor,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600)
    )
}

@Composable
private fun AppBarIcon(
    isTextDarkColor: Boolean
) {
    // The colour rule matches ResetFieldsAction, so the icon and the reset text share the same
    // shade on the app bar.
    CommonWidgets.CustomIcon(
        text = "\ue84f",
        color = if (isTextDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textPrimaryColor
    )
}
