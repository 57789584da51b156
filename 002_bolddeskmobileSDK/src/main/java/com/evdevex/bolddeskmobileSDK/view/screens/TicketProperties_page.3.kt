/*
 * Shows ticket properties in a dialog sized from the screen's dp dimensions, with an app bar that
 * differs between mobile and other devices. TicketPropertiesDialog works out the size fractions,
 * makes dismissal pop the navigation back stack, and passes the fractions to
 * TicketPropertiesDialogContent. On non-mobile layouts the app bar carries an Update action that
 * reads two Boolean states: isUpdatingTicket switches its click off, and isTicketUpdated picks its
 * colour. Tapping it calls updateTicketFields on the view model.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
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
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun TicketPropertiesDialog(navController: NavController){
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp
    // Screens wider than 800dp get a dialog 65% of the width, others 90%; for example, 900dp wide
    // gives about 585dp.
    val dialogWidthFraction = if (screenWidthDp > 800.dp) 0.65f else 0.9f
    // Screens taller than 1000dp get 60% of the height; shorter screens use the full height.
    val dialogHeightFraction = if (screenHeightDp > 1000.dp) 0.6f else 1f

    // Remembered per navController, so recompositions reuse the same lambda; a dismiss request
    // pops the back stack.
    val handleExitDialogClick: () -> Unit = remember(navController) { { navController.popBackStack() } }

    // Turning off usePlatformDefaultWidth lets the fractions above set the size, and taps outside
    // the dialog do not dismiss it.
    Dialog(
        onDismissRequest = handleExitDialogClick,
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        TicketPropertiesDialogContent(dialogWidthFraction, dialogHeightFraction, navController)
    }
}

private fun ticketPropertiesPageIsUpdating(
    isUpdatingTicket: State<Boolean>,
): Boolean = isUpdatingTicket.value

private fun ticketPropertiesPageIsTicketUpdated(
    isTicketUpdated: State<Boolean>,
): Boolean = isTicketUpdated.value

@Composable
private fun ticketPropertiesUpdateAction(
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    isTicketUpdated: State<Boolean>,
    isUpdatingTicket: State<Boolean>,
) {
    Text(
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 0.dp, bottom = 8.dp)
            .clickable(enabled = !ticketPropertiesPageIsUpdating(isUpdatingTicket)) {
                ticketPropertiesViewModel.updateTicketFields()
            },
        text = stringResource(R.string.update),
        color = if (ticketPropertiesPageIsTicketUpdated(isTicketUpdated))
            BoldDeskTheme.colors.accentColor
        else
            BoldDeskTheme.colors.textDisabledColor,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
    )
}

@Composable
private fun ticketPropertiesAppBar(
    navController: NavController,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    isTicketUpdated: State<Boolean>,
    isUpdatingTicket: State<Boolean>,
) {
    // The mobile bar has no back arrow and no Update action; only the non-mobile bar shows the
    // action.
    if (ResponsiveDeviceInfo.isMobile()) {
        CommonAppBar(
            title = stringResource(R.string.details),
            navigationIcon = {},
            showBackArrow = false,
            onBackPressed = remember(navController) { { navController.popBackStack() } },
        )
    } else {
        TabletCenterAppBar(
            title = stringResource(R.string.details),
            navigationIcon = {},
            showMenuIcon = false,
            actions = {
                ticketPropertiesUpdateAction(ticketPropertiesViewModel, isTicketUpdated, isUpdatingTicket)
            },
            onBackPressed = remember(navController) { { navController.popBackStack() } }
        )
    }
}
