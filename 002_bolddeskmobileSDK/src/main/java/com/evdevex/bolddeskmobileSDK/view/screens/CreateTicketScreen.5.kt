/*
 * Two composables that only lay out and forward: one wraps the create-ticket form in
 * NetworkWrapper and passes its inputs through unchanged, and the other sizes a rounded themed
 * surface inside a dialog and shows CreateTicketScreen in it. The navigation controller, the
 * coroutine scope and the shared creating-ticket flag go to the form untouched, so the form and
 * its caller work on the same state.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope

// The network-wrapped form content of the create-ticket screen and the dialog surface
// that hosts the ticket screen.
// Members used here, declared elsewhere in this file:
// @Composable fun CreateTicketScreen(navController: NavController)
// @Composable private fun CreateTicketFormContent(createTicketViewModel: CreateTicketViewModel, uiState: CreateTicketState, padding: PaddingValues, focusManager: FocusManager, borderColor: Color, scope: CoroutineScope, navController: NavController, isCreatingTicket: State<Boolean>)

// Scaffold content of the create-ticket screen; the form is shown only through the network-state wrapper.
@Composable
private fun CreateTicketScaffoldContent(
    createTicketViewModel: CreateTicketViewModel,
    uiState: CreateTicketState,
    focusManager: FocusManager,
    borderColor: Color,
    scope: CoroutineScope,
    navController: NavController,
    isCreatingTicket: State<Boolean>,
    padding: PaddingValues
) {
    NetworkWrapper {
        // The scaffold's padding comes in as the last parameter but goes third here, because the
        // arguments are positional and must follow CreateTicketFormContent's parameter order.
        CreateTicketFormContent(
            createTicketViewModel,
            uiState,
            padding,
            focusManager,
            borderColor,
            scope,
            navController,
            isCreatingTicket
        )
    }
}

// Dialog body: a rounded surface sized by the given fractions that hosts the ticket screen.
@Composable
private fun CreateTicketDialogContent(widthFraction: Float, heightFraction: Float, navController: NavController) {
    // Padding comes after the fractional sizes, so the 16dp on each side is taken out of the
    // fractional width: a 0.9 fraction of 400dp gives 360dp, and the visible surface is 328dp
    // wide.
    Surface(modifier = Modifier.fillMaxWidth(widthFraction).fillMaxHeight(heightFraction).padding(horizontal = 16.dp), shape = RoundedCornerShape(18.dp), color = BoldDeskTheme.colors.primaryBackgroundColor) {
        // The dialog passes its own navController, so the hosted screen navigates with the
        // caller's controller.
        CreateTicketScreen(navController)
    }
}
