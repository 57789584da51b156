/*
 * Renders the ticket-properties edit screen from the state flows of TicketPropertiesViewModel:
 * uiState, isTicketUpdated and isUpdatingTicket. While uiState is loading, the screen shows a
 * shimmer. When it is loaded, the editable fields sit in a lazy list and, on mobile, Update and
 * Cancel buttons are added. Update launches updateTicketProperties in a coroutine and Cancel pops
 * the back stack. Once an update started from this screen has finished, no update is running and
 * isTicketUpdated is true, the screen writes ticketJustUpdated to the previous back-stack entry and
 * pops itself.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.CreateTicketShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import kotlinx.coroutines.launch

/**
 * isMobile alone decides whether any buttons are drawn. The caller's modifier is applied to the
 * Scaffold, while the buttons inside the content use a bare Modifier.
 */
@Composable
fun TicketPropertiesPage(
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    ticketId: String?,
    portalId: String?,
    navController: NavController,
    viewModelFactory: ViewModelProvider.Factory,
    viewModelStore: ViewModelStore,
    modifier: Modifier,
    isMobile: Boolean
) {
    // Hands the ticket id to the view model before any of its state is read; this call runs again
    // on every recomposition of this composable.
    ticketPropertiesViewModel.setDependencies(ticketId = ticketId)
    // uiState is read into a local val so the when blocks below can smart-cast it, which lets the
    // loaded state be passed straight to TicketPropertiesFields.
    val uiState = ticketPropertiesViewModel.uiState.collectAsState().value
    // These two flags drive whether Update is shown, whether it is enabled, and the automatic exit
    // at the bottom of this function.
    val isTicketUpdated by ticketPropertiesViewModel.isTicketUpdated.collectAsState()
    val isUpdatingTicket by ticketPropertiesViewModel.isUpdatingTicket.collectAsState()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    var updateFinished by remember { mutableStateOf(false) }

    // The navigation-bar inset padding keeps the Scaffold's content clear of the system navigation
    // bar.
    Scaffold(
        modifier = modifier.windowInsetsPadding(WindowInsets.navigationBars),
        bottomBar = {
        },
        content = { padding ->
            when (uiState) {
                is TicketPropertiesState.TicketPropertiesLoadingState -> {
                    // Any state other than loading or loaded draws nothing in the content area.
                    CreateTicketShimmer()
                }

                is TicketPropertiesState.TicketPropertiesLoadedState -> {
                    // The Scaffold's padding is applied here so the fields are not drawn under the
                    // bottom bar.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(padding)
                            .background(BoldDeskTheme.colors.backgroundColor),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // weight(1f) gives the list all the height the button row does not use,
                        // which keeps that row pinned to the bottom of the column.
                        LazyColumn(
                            modifier = Modifier
                                .weight(1f)
                                .padding(16.dp)
                                // Tapping outside a field clears the focus.
                                .pointerInput(Unit) {
                                    // pointerInput is keyed on Unit, so this tap detector is
                                    // installed once and is not restarted on recomposition.
                                    detectTapGestures {
                                        focusManager.clearFocus()
                                    }
                                },
                            verticalArrangement = Arrangement.spacedBy(16.dp)
                        ) {
                            item {
                                // All fields are rendered as one lazy item, so the list scrolls
                                // them as a single block rather than recycling them one by one.
                                TicketPropertiesFields(
                                    uiState = uiState,
                                    ticketPropertiesViewModel = ticketPropertiesViewModel,
                                    focusManager = focusManager
                                )
                            }
                        }

                        if (isMobile) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(16.dp),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The button row sits inside the content and appears only when
                                // isMobile is true.
                                if (isTicketUpdated) {
                                    GetFilledButton(
                                        text = stringResource(R.string.update),
                                        enabled = !isUpdatingTicket,
                                        modifier = Modifier
                                    ) {
                                        scope.launch {
                                            ticketPropertiesViewModel.updateTicketProperties()
                                            updateFinished = true
                                        }
                                    }
                                }
                                // The spacer sits outside the if, so Cancel keeps a 16dp leading
                                // gap even when Update is hidden.
                                Spacer(Modifier.width(16.dp))
                                GetOutlinedButton(
                                    text = stringResource(R.string.cancel),
                                    modifier = Modifier
                                ) {
                                    navController.popBackStack()
                                }
                            }
                        }

                    }
                }
            }
        }
    )
    // This check runs on each recomposition: it fires once an update started here has finished,
    // isTicketUpdated is true and isUpdatingTicket is false.
    if (updateFinished && !isUpdatingTicket && isTicketUpdated) {
        updateFinished = false
        // The previous screen can read ticketJustUpdated from its SavedStateHandle; if there is no
        // previous entry, nothing is written but the pop below still runs.
        navController.previousBackStackEntry?.savedStateHandle?.set("ticketJustUpdated", true)
        navController.popBackStack()
    }
}
