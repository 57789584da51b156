/*
 * Renders the ticket form from a CreateTicketState the caller supplies and asks the view model to
 * load once when first composed. The view model owns the data, while this composable only reads
 * uiState and isCreatingTicket and forwards user actions. Form rows come from
 * createTicketFormItems, Create runs submitCreateTicket in the caller's coroutine scope, and
 * Cancel pops the navigation back stack. ResponsiveDeviceInfo.isMobile() decides the background
 * color and whether the bottom button bar appears.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.CreateTicketShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content of the create ticket screen: a shimmer while loading, otherwise the form,
// with the create and cancel buttons on mobile.
@Composable
private fun CreateTicketContent(
    createTicketViewModel: CreateTicketViewModel,
    uiState: CreateTicketState,
    padding: PaddingValues,
    focusManager: FocusManager,
    borderColor: Long,
    scope: CoroutineScope,
    navController: NavController,
    isCreatingTicket: State<Boolean>
) {

    // Keyed on Unit, this effect runs once per entry into composition, so the switch from loading
    // to loaded state does not start a second load.
    LaunchedEffect(Unit) {
        loadCreateTicket(createTicketViewModel)
    }

    // Content based on state
    when (uiState) {
        is CreateTicketState.CreateTicketLoadingState -> CreateTicketShimmer()
        is CreateTicketState.CreateTicketLoadedState -> {
            // The LazyColumn's weight of 1f lets it take all the height left over, which keeps the
            // mobile button row fixed at the bottom instead of scrolling with the form.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(
                        if (ResponsiveDeviceInfo.isMobile())
                            BoldDeskTheme.colors.backgroundColor
                        else BoldDeskTheme.colors.primaryBackgroundColor
                    )
            ) {
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 12.dp, end = 12.dp, top = 12.dp)
                        .pointerInput(Unit) {
                            // Keyed on Unit, the handler is installed once and passes the focus
                            // manager to clearFocusOnTap for pointer input on the list area.
                            clearFocusOnTap(focusManager)
                        },
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The LazyListScope is passed as this, so the helper can add its items
                    // straight into this list.
                    createTicketFormItems(uiState, createTicketViewModel, focusManager, this)
                }

                // On non-mobile devices this composable draws no button row at all.
                if (ResponsiveDeviceInfo.isMobile()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(BoldDeskTheme.colors.primaryBackgroundColor)
                            .drawBehind {
                                // drawBehind comes before padding in the chain, so it draws over
                                // the row's full size, including the 16 dp padding.
                                drawBorder(borderColor, this)
                            }
                            .padding(16.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        GetFilledButton(
                            text = stringResource(id = R.string.create),
                            onClick = {
                                scope.launch {
                                    // The submit runs in the caller's scope, so its lifetime
                                    // follows that scope rather than this click. The button reads
                                    // isCreatingTicket.value during composition, so it recomposes
                                    // and disables itself while a post is in progress.
                                    submitCreateTicket(createTicketViewModel)
                                }
                            },
                            modifier = Modifier,
                            enabled = !isCreatingTicket.value // Disable button when posting
                        )

                        Spacer(modifier = Modifier.width(16.dp))

                        // Cancel pops the back stack right away and does not wait for a submission
                        // that is still running.
                        GetOutlinedButton(
                            text = stringResource(id = R.string.cancel),
                            onClick = { navController.popBackStack() },
                            modifier = Modifier
                        )
                    }
                }
            }
        }
    }
}
