/*
 * Builds the create-ticket screen around one CreateTicketViewModel. It reads the view model's UI
 * state and its "creating" flag, then hands them, together with navigation, focus and coroutine
 * handles, to the scaffoldTopBar and scaffoldContent helpers of a Scaffold. A one-time effect
 * collects the view model's UI events through createTicketUiEventCollector. While the creating
 * flag is true, a translucent overlay with a spinner covers the Scaffold.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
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
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel

//noinspection MutableCollectionMutableState
/**
 * Composable function for the Create Ticket Screen.
 *
 * @param navController Navigation controller for handling navigation.
 */
@SuppressLint("MutableCollectionMutableState")
@Composable
fun CreateTicketScreen(
    navController: NavController
) {
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so it survives
    // recomposition and the same instance feeds the top bar, the content and the event collector.
    val createTicketViewModel: CreateTicketViewModel = viewModel()
    val focusManager = LocalFocusManager.current
    val coroutineScope = rememberCoroutineScope()

    val createTicketUIState = createTicketViewModel.createTicketUIState
    val context = LocalContext.current
    // collectAsState turns the flow into State, and reading .value below re-runs this composable
    // whenever the flag flips. The same State object is passed to both helpers, so they see the
    // same value.
    val isCreatingTicket =  createTicketViewModel.isCreatingTicket().collectAsState()

    // stringResource only works in a composable context, so the message is resolved here and
    // captured for the collector, which runs inside a non-composable coroutine.
    val error = stringResource(id = R.string.somethingWentWrong)
    val borderSecondaryColor = BoldDeskTheme.colors.borderSecondaryColor
    val isTextDarkColor = isTextDarkColor()

    // Collect UI events from the view-model in a side effect.
    LaunchedEffect(Unit) {
        // Keyed on Unit, this effect starts once when the screen enters composition and is
        // cancelled when it leaves. collect suspends for that whole time.
        createTicketViewModel.uiEvent.collect(
            createTicketUiEventCollector(
                critic = context,
                error = error,
                navController = navController
            )
        )
    }

    // UI
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {

        Scaffold(
            topBar = {
                scaffoldTopBar(navController,context,createTicketViewModel,isCreatingTicket,isTextDarkColor)
            },
            content = { contentPadding ->
                scaffoldContent(
                    createTicketViewModel,
                    createTicketUIState,
                    focusManager,
                    borderSecondaryColor,
                    coroutineScope,
                    navController,
                    isCreatingTicket,
                    contentPadding
                )
            }
        )
        // The overlay is declared after the Scaffold in the same Box, so it is drawn on top of it.
        if(isCreatingTicket.value){


                // The empty pointerInput handler and the disabled clickable keep taps from
                // reaching the form underneath while a ticket is being created.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .background(BoldDeskTheme.colors.borderSecondaryColor.copy(alpha = 0.7f))
                    .pointerInput(Unit) {}
                    .clickable(
                        enabled = false,
                        onClick = {})
                  , contentAlignment = Alignment.Center){


                    CircularProgressIndicator(
                        modifier = Modifier
                            .size(40.dp),
                        color = BoldDeskTheme.colors.accentColor,
                        strokeWidth = 5.dp
                    )
                }
        }

    }



}
