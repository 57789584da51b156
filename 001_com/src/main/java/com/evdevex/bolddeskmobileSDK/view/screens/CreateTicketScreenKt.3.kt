package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Toolbar submit control: an icon button and a clickable label, both of which start ticket
 * creation.
 */
@Composable
private fun CreateTicketRow(
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    ticketCreated: State<Boolean>,
    scope: CoroutineScope,
    createTicketViewModel: CreateTicketViewModel,
    isDarkColor: Boolean,
    isCreatingTicket: State<Boolean>
) {
    // Don't show the submit row if we're opened directly and don't have permission.
    // While permissionLoaded is false, fall back to the locally-updated `permissionDenied` state.
    val shouldHideSubmit =
        if (openedDirectly) {
            // Once permissionLoaded is true, hasPermission alone decides and permissionDenied is
            // ignored.
            if (!permissionLoaded) permissionDenied.value else !hasPermission
        } else {
            false // if not opened directly, always show the submit row
        }

    if (!shouldHideSubmit) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Keyed on its inputs so the same lambda is reused across recompositions until one of
            // them changes.
            val onIconClick =
                remember(
                    ticketCreated,
                    scope,
                    createTicketViewModel
                ) { { handleIconClick(scope, ticketCreated, createTicketViewModel) } }

            IconButton(onClick = onIconClick, modifier = Modifier.size(36.dp)) {
                submitIconContent(isDarkColor = isDarkColor)
            }

            // In chat SDK mode the label comes from the chat offline settings and may be null when
            // the chat data or its settings are absent.
            val labelText =
                if (BoldDeskSupportSDK.isFromChatSDK()) {
                    BoldDeskSupportSDK.getChatData()?.offlineSettings?.submitButtonText
                } else {
                    stringResource(R.string.create)
                }

            val toolbarTextStyle = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.W600
            )
            // Order matters: an explicit dark color wins over the chat SDK theme check.
            val textColor = when {
                isDarkColor -> BoldDeskTheme.colors.appbarLightContentColor
                BoldDeskSupportSDK.isFromChatSDK() -> {
                    if (isDarkTheme()) BoldDeskTheme.colors.primaryBackgroundColor else BoldDeskTheme.colors.textPrimaryColor
                }

                else -> BoldDeskTheme.colors.textPrimaryColor
            }
            // The label calls createTicket directly rather than handleIconClick. It is disabled
            // while a ticket is being created or once one exists, so repeated taps can't submit
            // twice.
            Text(
                text = labelText.toString(),
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, end = 0.dp, bottom = 8.dp)
                    .clickable(
                        enabled = !isCreatingTicket.value &&
                                !ticketCreated.value,
                        onClick = remember(createTicketViewModel) { { createTicketViewModel.createTicket() } }
                    ),
                color = textColor,
                style = toolbarTextStyle,
            )
        }
    }
}
