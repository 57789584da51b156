/*
 * Renders a create-ticket action row driven by a CreateTicketViewModel. The view model's creating
 * flag is observed as Compose state and gates the text action, so tapping it calls createTicket
 * only while no creation is running. The neighbouring icon button calls getFormFields_2 whatever
 * that flag is.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

@Composable
fun CreateTicketScreen(
    createTicketViewModel: CreateTicketViewModel,
    isDarkColor: Boolean,
) {

    // observeAsState recomposes readers whenever the LiveData changes. It yields false until the
    // LiveData has a value, so the action starts enabled.
    val isCreatingTicket by createTicketViewModel.isCreatingTicket.observeAsState(false)

    @Composable
    fun CreateTicketRole() {
        Row(verticalAlignment = Alignment.CenterVertically) {

            // This click is not gated by isCreatingTicket, so the button stays active during
            // creation.
            IconButton(
                onClick = {
                    createTicketViewModel.getFormFields_2()
                },
                modifier = Modifier.size(36.dp)
            ) {
                iconContent(isDarkColor)
            }

            // When isDarkColor is true the label uses the app bar light content color, otherwise
            // the primary text color.
            Text(
                modifier = Modifier
                    .padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
                    // Disabled while a ticket is being created
                    .clickable(enabled = !isCreatingTicket) {
                        // Once the view model sets isCreatingTicket to true, the next
                        // recomposition turns this handler off, so repeated taps cannot start a
                        // second creation.
                        createTicketViewModel.createTicket()
                    },
                text = stringResource(id = R.string.create),
                color = if (isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textPrimaryColor,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
            )
        }
    }

    CreateTicketRole()
}
