/*
 * Renders two pieces of the ticket properties screen in Compose: a form field's value as small
 * secondary-coloured text, and the screen's top bar. The top bar chooses its layout from
 * ResponsiveDeviceInfo.isMobile(). Mobile gets a CommonAppBar with back navigation, and other
 * devices get a TabletCenterAppBar with a close action. On tablets an update label appears only
 * while the ticket or its form is flagged as changed. Tapping that label asks
 * TicketPropertiesViewModel to update the ticket fields.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

@Composable
fun FormFieldValueWidget(value: String) {
    // The copy keeps labelSmall's size and line height and replaces only the colour and weight.
    val textStyle = MaterialTheme.typography.labelSmall.copy(
        color = BoldDeskTheme.colors.textSecondaryColor,
        fontWeight = FontWeight.W400
    )

    Text(
        text = value,
        modifier = Modifier.padding(bottom = 4.dp),
        style = textStyle
    )
}

/**
 * App bar of the ticket properties screen. On tablets it shows an update action once the
 * ticket or its form has changed.
 */
@Composable
internal fun TicketPropertiesPageTopBar(
    navController: NavController,
    isDarkColor: Boolean,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    isTicketUpdated: Boolean,
    isFormUpdated: Boolean,
    isUpdatingTicket: Boolean,
) {
    // Both branches pop the navigation back stack, so the mobile back action and the tablet close
    // action leave the screen the same way.
    if (ResponsiveDeviceInfo.isMobile()) {
        CommonAppBar(
            title = stringResource(R.string.details),
            backNavigation = { navController.popBackStack() }
        )
    } else {
        TabletCenterAppBar(
            title = stringResource(R.string.details),
            onCloseClick = { navController.popBackStack() },
            actions = {
                if (isTicketUpdated || isFormUpdated) {
                    // The style is built inside the condition, so nothing is computed when neither
                    // flag is set.
                    val buttonTextStyle = MaterialTheme.typography.labelSmall.copy(
                        fontWeight = FontWeight.W600
                    )

                    val textColor = if (isDarkColor)
                        BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textPrimaryColor

                    Text(
                        text = stringResource(id = R.string.update),
                        modifier = Modifier
                            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
                            .clickable(enabled = !isUpdatingTicket) {
                                // The clickable is disabled while isUpdatingTicket is true, so
                                // taps during an update do not call updateTicketFields again.
                                ticketPropertiesViewModel.updateTicketFields()
                            },
                        color = textColor,
                        style = buttonTextStyle
                    )
                }
            }
        )
    }
}
