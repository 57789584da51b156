package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Clickable reset label; hidden when the screen was opened directly without permission.
@Composable
private fun ResetTicketLabel(
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    scope: CoroutineScope,
    createTicketViewModel: CreateTicketViewModel,
    isCreatingTicket: State<Boolean>,
    ticketCreated: State<Boolean>,
) {
    // Until permission has loaded, the permissionDenied flag stands in for the result; afterwards
    // only hasPermission counts.
    val notAllowed = if (permissionLoaded) !hasPermission else permissionDenied.value
    // The label is hidden only when both conditions hold. Otherwise it is always shown.
    if (openedDirectly && notAllowed) return
    val isCreatingTicketValue = readIsCreatingTicket(isCreatingTicket)
    val ticketCreatedValue = readTicketCreated(ticketCreated)
    // Reset is disabled while a ticket is being created and after one is created. The click lambda
    // is remembered per scope and view model so recomposition reuses it.
    Text(
        text = stringResource(R.string.reset),
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp)
            .clickable(
                enabled = !isCreatingTicketValue && !ticketCreatedValue,
                onClick = remember(scope, createTicketViewModel) {
                    { scope.launch { runResetTicket(createTicketViewModel) } }
                },
            ),
        color = if (isTextDarkColor()) BoldDeskTheme.colors.appbarLightContentColor else if (BoldDeskSupportSDK.isFromChatSDK()) if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.textPrimaryColor else BoldDeskTheme.colors.textPrimaryColor,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
    )
}

/**
 * The tint follows the same rule as the reset label's text colour, so the icon and the label
 * always match.
 */
@Composable
private fun TicketIcon(isDarkColor: Boolean) {
    CommonWidgets.CustomIcon(
        text = "\uE84F",
        tint = if (isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else if (BoldDeskSupportSDK.isFromChatSDK()) if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.textPrimaryColor else BoldDeskTheme.colors.textPrimaryColor,
    )
}

private fun launchIfNotCreated(
    scope: CoroutineScope,
    ticketCreated: State<Boolean>,
    createTicketViewModel: CreateTicketViewModel,
) {
    // Sends only while no ticket has been created yet. The state is read at call time, not inside
    // the coroutine.
    if (!readTicketCreated(ticketCreated)) {
        scope.launch { sendTicket(createTicketViewModel) }
    }
}
