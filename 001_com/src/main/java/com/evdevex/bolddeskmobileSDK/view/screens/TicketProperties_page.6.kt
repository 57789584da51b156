/*
 * Shows the ticket properties screen as a Scaffold with a SharedTopAppBar on top and
 * TicketPropertiesContent as the body. It collects the UI state and update flags from a
 * TicketPropertiesViewModel and passes them down with the focus manager, a coroutine scope and the
 * device-size flag. Loading starts from outside: each new non-null id from
 * currentUnitIdForListUpdate runs onPostDelay and then asks the view model to load data for that
 * id.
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
import androidx.compose.runtime.State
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
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

@Composable
fun TicketPropertiesPage(
    currentUnitIdForListUpdate: StateFlow<Long?>,
    user_type: String,
    navController: NavController,
    onPostDelay: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so recomposition
    // reuses the same view model and its loaded state.
    val ticketPropertiesViewModel: TicketPropertiesViewModel = viewModel()
    // uiState is collected with the lifecycle, so collection pauses while the owner is below
    // STARTED. The three flags below are passed on as State objects, and TicketPropertiesContent
    // reads their values itself.
    val uiState by ticketPropertiesViewModel.uiState.collectAsStateWithLifecycle()
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val isUpdatingTicket = ticketPropertiesViewModel.isUpdatingTicket.collectAsState()
    val isTicketUpdated = ticketPropertiesViewModel.isTicketUpdated.collectAsState()
    val isFormUpdated = ticketPropertiesViewModel.isFormUpdated.collectAsState()


    // The effect restarts only when the collected id changes. A StateFlow does not re-emit an
    // equal value, so the same id does not reload, and a null id is skipped by the let below.
    LaunchedEffect(currentUnitIdForListUpdate.collectAsState().value) {
        currentUnitIdForListUpdate.value?.let {
            // onPostDelay runs before loadData, so the caller's work happens ahead of the load for
            // the new id.
            onPostDelay()
            ticketPropertiesViewModel.loadData(it, null)
        }
    }
    // The container and the top bar use the same mobile check, so both take the secondary
    // background on phones and the primary background otherwise.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        containerColor = if (ResponsiveDeviceInfo.isMobile()) BoldDeskTheme.colors.secondaryBackgroundColor else BoldDeskTheme.colors.primaryBackgroundColor,
        topBar = {
            SharedTopAppBar(
                title = stringResource(R.string.ticket_properties),
                isVisibile = false,
                navController = navController,
                isDefaultBack = true,
                containerColor = if (ResponsiveDeviceInfo.isMobile()) BoldDeskTheme.colors.secondaryBackgroundColor else BoldDeskTheme.colors.primaryBackgroundColor,
                isSearchViewVisible = true,
                query = mutableStateOf(""),
                onQueryChange = { query ->

                },
                viewModel = null
            )
        },
        bottomBar = {
        },
    ) { padding ->
        TicketPropertiesContent(uiState, focusManager, ticketPropertiesViewModel, isMobile, scope, navController, isTicketUpdated, isFormUpdated, isUpdatingTicket, padding)
    }
}
