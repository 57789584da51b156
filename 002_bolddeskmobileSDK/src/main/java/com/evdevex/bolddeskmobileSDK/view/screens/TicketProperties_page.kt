/*
 * Builds the ticket properties screen. A view model supplies the properties UI state and two
 * update flags, which feed both the app bar and the content area inside a scaffold. A one-time
 * effect sends the view model's UI events to a collector that holds the context, an error text and
 * the navigation controller. While an update is running, a translucent layer with a spinner covers
 * the scaffold.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

@Composable
fun TicketPropertiesPage(navController: NavController) {
    // viewModel() ties the instance to the current ViewModelStoreOwner, so the same view model
    // survives recomposition and configuration changes.
    val ticketPropertiesViewModel: TicketPropertiesViewModel = viewModel()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val uiState = ticketPropertiesViewModel.ticketPropertiesUIState
    val context = LocalContext.current
    // collectAsState turns each flow into Compose state, so any change recomposes the page and
    // passes fresh flags to both the app bar and the content.
    val isUpdatingTicket by ticketPropertiesViewModel.isUpdatingTicket.collectAsState()
    val isTicketUpdated by ticketPropertiesViewModel.isTicketUpdated.collectAsState()
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // These strings are resolved here because stringResource only works in composition, and the
    // event collector runs outside it in a coroutine.
    val ticketUpdateSuccessText = stringResource(R.string.ticketUpdateSuccessText)
    val somethingWentWrongText = stringResource(R.string.somethingWentWrong)

    // With Unit as the key, collection starts once when the page enters composition and is
    // cancelled when it leaves, so the captured context and error text are not refreshed on later
    // recompositions.
    LaunchedEffect(Unit) {
        ticketPropertiesViewModel.uiEvent.collect(
            TicketPropertiesPageUiEventCollector(
                context,
                somethingWentWrongText,
                navController
            )
        )
    }
    // Box draws its children in declaration order, so the overlay declared after the Scaffold sits
    // on top of it.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = {
                ticketPropertiesAppBar(
                    navController,
                    ticketPropertiesViewModel,
                    isTicketUpdated,
                    isUpdatingTicket
                )
            },
            content = { paddingValues -> ticketPropertiesContent(
                uiState,
                focusManager,
                ticketPropertiesViewModel,
                isMobile,
                scope,
                navController,
                isTicketUpdated,
                isUpdatingTicket,
                paddingValues
            ) }
        )
        // Dimmed overlay that swallows input while the ticket update is running
        if (isUpdatingTicket?.equals(true) == true) {
            // The overlay shows only when isUpdatingTicket is exactly true, because the safe call
            // turns a null flag into false. The 0.7 alpha keeps the screen underneath faintly
            // visible.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(BoldDeskTheme.colors.borderSecondaryColor.copy(alpha = 0.7f))
                    .pointerInput(Unit) { }
                    .clickable(
                        enabled = false,
                        onClick = {}
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The parent's Alignment.Center places this 40dp spinner in the middle of the
                // screen.
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = BoldDeskTheme.colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }
}
