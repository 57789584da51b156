/*
 * Renders the editable ticket properties page from the view model's state. The loading state shows
 * a shimmer, the loaded state shows a scrolling list of the requester card and the visible fields,
 * and any other state shows nothing. On mobile a row of buttons sits under the list. Update
 * appears only after the ticket or form has changed and is disabled while an update is running,
 * while Cancel leaves the page. Taps on the list clear focus from any field being edited.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.CreateTicketShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


@Composable
internal fun TicketPropertiesPageContent(
    padding: PaddingValues,
    uiState: TicketPropertiesState,
    focusManager: FocusManager,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    isMobile: Boolean,
    scope: CoroutineScope,
    navController: NavController,
    isTicketUpdated: Boolean,
    isFormUpdated: Boolean,
    isUpdatingTicket: Boolean
) {
    // Only the loading and loaded states are handled, and there is no else branch, so any other
    // state draws nothing.
    when (uiState) {
        is TicketPropertiesState.TicketPropertiesLoadingState -> {
            CreateTicketShimmer(

            )
        }

        is TicketPropertiesState.TicketPropertiesLoadedState -> {

            // The background colour reads ResponsiveDeviceInfo.isMobile() directly, while the
            // button row below depends on the isMobile parameter.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(if (ResponsiveDeviceInfo.isMobile()) BoldDeskTheme.colors.backgroundColor else BoldDeskTheme.colors.primaryBackgroundColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,

                ) {

                // weight(1f) gives the list only the height left after the button row, so the
                // buttons stay on screen however long the list grows.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .padding(16.dp)
                        // Tapping outside a field clears the focus
                        .pointerInput(Unit) {
                            // With the Unit key, the gesture detector is set up once and is not
                            // restarted on recomposition.
                            detectTapGestures {
                                focusManager.clearFocus()
                            }
                        },
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // This scope argument is the LazyListScope of this list, not the
                    // CoroutineScope parameter of the same name, which only the Update button
                    // uses.
                    ticketPropertiesListContent(uiState, ticketPropertiesViewModel, focusManager, scope = this)
                }

                if (isMobile) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp), horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The 16dp spacer after this block is drawn either way, so Cancel keeps a
                        // 16dp inset from the start even when Update is hidden.
                        if (isTicketUpdated || isFormUpdated) {
                            GetFilledButton(
                                title = stringResource(R.string.update),
                                onClick = {
                                    scope.launch {
                                        // The update runs on the caller's scope. The button's
                                        // enabled state follows isUpdatingTicket, which this
                                        // composable only reads and never sets.
                                        ticketPropertiesViewModel.updateTicketFields()
                                    }
                                },
                                modifier = Modifier,
                                isEnabled = !isUpdatingTicket,
                            )
                        }

                        Spacer(modifier = Modifier.width(16.dp))

                        // Cancel pops the back stack without calling the view model, so edits that
                        // were not sent with Update are not written.
                        GetOutlinedButton(
                            title = stringResource(R.string.cancel),
                            onClick = {
                                navController.popBackStack()
                            },
                            modifier = Modifier,
                        )
                    }
                }
            }
        }

    }
}
