/*
 * Builds the ticket properties screen, where a ticket's properties are edited, and shows a toast
 * that suits the device. TicketPropertiesPage gets a view model keyed to the ticket id and mirrors
 * its update flags into Compose state. It then starts one effect that loads the initial data and
 * another that turns the view model's events into toasts and navigation. The top bar and content
 * both receive the same three flags, and a blocking overlay covers both while an update runs.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesEvent
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import android.content.Context
import android.widget.Toast

/**
 * Ticket properties screen: creates the view model and its state, starts the side effects
 * that load data and collect events, and lays out the scaffold with its loading overlay.
 */
@Composable
fun TicketPropertiesPage(
    navController: NavController,
    ticketId: Int,
    isMyOrgTicket: Boolean
) {

    val context = LocalContext.current
    val application = context.applicationContext as Application
    // The factory is only used when no view model exists yet for this screen's owner; on later
    // recompositions viewModel returns the same instance, so the ticketId passed here only matters
    // the first time.
    val factory = TicketPropertiesViewModel.TicketPropertiesViewModelFactory(
        ticketId,
        application,
    )
    val ticketPropertiesViewModel: TicketPropertiesViewModel = viewModel(factory = factory)

    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    val uiState = ticketPropertiesViewModel.ticketPropertiesUIState

    // collectAsState turns each StateFlow into Compose state, so any change to these flags
    // recomposes the page and the top bar, content and overlay that read them.
    val isUpdatingTicket by ticketPropertiesViewModel.isUpdatingTicket.collectAsState()
    val isTicketUpdated by ticketPropertiesViewModel.isTicketUpdated.collectAsState()
    val isFormUpdated by ticketPropertiesViewModel.isFormUpdated.collectAsState()

    val isMobile = ResponsiveDeviceInfo.isMobile()

    val ticketUpdateSuccessMessage = stringResource(R.string.ticketUpdateSuccessText)
    val somethingWrongText: String = stringResource(id = R.string.somethingWentWrong)

    // To fetch the main theme color for the text and icons.
    val isDarkColor = isTextDarkColor()

    stringResource(R.string.notYetAssignedText)

    // This runs on every composition, so the flag is already set when the effects below start the
    // first load after composition.
    ticketPropertiesViewModel.isMyOrganizationTicket = isMyOrgTicket


    // With Unit as its key, this effect starts once when the page enters composition and is not
    // restarted by recomposition, so the initial data is fetched once per visit.
    LaunchedEffect(Unit) {
        ticketPropertiesViewModel.loadInitialAPIData()
    }

    // This collector runs for as long as the page stays in composition. The strings and isMobile
    // value it uses are the ones captured when the effect started.
    LaunchedEffect(Unit) {
        ticketPropertiesViewModel.uiEvent.collect {
            when (it) {
                is TicketPropertiesEvent.TicketPropertiesErrorEvent -> {
                    // An error event with an empty message falls back to the generic "something
                    // went wrong" text. For example, a message of "" shows somethingWrongText,
                    // while a message of "Invalid status" is shown as it is.
                    val errorMessage = it.message.ifEmpty {
                        somethingWrongText
                    }
                    showToastMessageCommon(
                        message = errorMessage,
                        isTablet = !isMobile,
                        context = context
                    )
                }

                is TicketPropertiesEvent.TicketPropertiesSuccessEvent -> {
                    showToastMessageCommon(
                        message = ticketUpdateSuccessMessage,
                        isTablet = !isMobile,
                        context = context
                    )
                    // The details page below reloads its read-only properties on this flag.
                    navController.previousBackStackEntry?.savedStateHandle?.set("LoadDetails", true)
                    // The flag is written to the previous entry before navigating up, because
                    // after the pop that entry becomes the current screen and reads the flag.
                    navController.navigateUp()
                }
            }
        }
    }

    // Later children of a Box are drawn above earlier ones, so the overlay declared after the
    // Scaffold sits on top of it.
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // imePadding shrinks the scaffold while the soft keyboard is open, so the fields being
        // edited are not hidden behind it.
        Scaffold(
            modifier = Modifier.imePadding(),
            topBar = {
                TicketPropertiesPageTopBar(
                    ticketPropertiesViewModel = ticketPropertiesViewModel,
                    isDarkColor = isDarkColor,
                    navController = navController,
                    isTicketUpdated = isTicketUpdated,
                    isFormUpdated = isFormUpdated,
                    isUpdatingTicket = isUpdatingTicket,
                )
            },
            content = { paddingValues ->
                TicketPropertiesPageContent(
                    paddingValues,
                    uiState,
                    focusManager,
                    ticketPropertiesViewModel,
                    isMobile,
                    coroutineScope,
                    navController,
                    isTicketUpdated,
                    isFormUpdated,
                    isUpdatingTicket
                )
            }
        )
        // While the ticket is being updated, cover the page with a translucent layer that
        // swallows touches and shows a centered progress indicator.
        if (isUpdatingTicket) {
            // The empty clickable takes any tap on the overlay, so nothing in the scaffold below
            // can react while isUpdatingTicket is true.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        BoldDeskTheme.colors.borderSecondaryColor.copy(
                            alpha = 0.7f
                        )
                    )
                    .pointerInput(Unit) {}
                    .clickable {},
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = BoldDeskTheme.colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }
}

// A system toast on tablets, where this page is a dialog window above the in-app ToastHost; the
// in-app toast on phones.
internal fun showToastMessageCommon(message: String, isTablet: Boolean, context: Context) {
    // Only the tablet branch uses the context. The phone branch hands the message to ToastManager
    // alone.
    if (isTablet) Toast.makeText(context, message, Toast.LENGTH_SHORT).show() else ToastManager.show(message)
}
