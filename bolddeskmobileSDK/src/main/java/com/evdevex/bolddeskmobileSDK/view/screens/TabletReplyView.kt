/*
 * Shows a ticket reply view inside a dialog sized from the current screen dimensions, and gathers
 * small helpers that read or write Compose state for the ticket details page. Dismissing the
 * dialog pops the navigation back stack, and the dialog body is delegated to
 * TabletReplyViewContent along with the computed width and height fractions. The other helpers
 * unwrap State or MutableState values, request the next page of messages, reload the message list
 * when the first tab is selected, and toggle the details view model's expanded flag.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun TabletReplyView(
    navController: NavController,
    ticketId: Int,
    isTicketClosed: Boolean,
    ticketSubject: String,
    canCloseTicket: Boolean
) {
    val configuration = LocalConfiguration.current
    val screenWidthDp = configuration.screenWidthDp.dp
    val screenHeightDp = configuration.screenHeightDp.dp

    // Calculate dialog dimensions based on screen size
    val dialogWidthFraction = if (screenWidthDp > 800.dp) 0.65f else 0.9f
    // A 1280dp-tall screen gives 0.6 of the height. Anything at or below 1000dp uses the full
    // height.
    val dialogHeightFraction = if (screenHeightDp > 1000.dp) 0.6f else 1f
    // Keying remember on navController keeps the same lambda across recompositions until the
    // controller changes.
    val onDismiss: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }
    // Turning off usePlatformDefaultWidth lets the content apply its own fractions instead of the
    // platform's default dialog width. Outside taps never dismiss the dialog.
    val properties =
        DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )

    Dialog(
        onDismissRequest = onDismiss,
        properties = properties,
    ) {
        TabletReplyPanel(dialogWidthFraction, dialogHeightFraction, navController, ticketId, isTicketClosed, ticketSubject, canCloseTicket)
    }
}


internal fun ticketDetailsPageUiState(uiState: State<TicketDetailsState>): TicketDetailsState {
    return uiState.value
}

internal fun ticketDetailsPageShowCloseTicketDialog(showCloseTicketDialog: MutableState<Boolean>): Boolean {
    return showCloseTicketDialog.value
}

internal fun ticketDetailsPageSetShowCloseTicketDialog(showCloseTicketDialog: MutableState<Boolean>, show: Boolean) {
    showCloseTicketDialog.value = show
}

internal fun ticketDetailsPageIsLoading(isLoading: MutableState<Boolean>): Boolean {
    return isLoading.value
}

internal fun ticketDetailsPageUpdateLoadingState(ticketMessageModel: TicketMessageListViewModel, shouldLoadMore: Boolean) {
    // A page load starts only when it is requested, no load is already running, load-more is
    // enabled and the end has not been reached. This prevents overlapping or pointless page
    // requests.
    if (shouldLoadMore && (ticketMessageModel.screenState.value.isLoading.not()) && ticketMessageModel.enableLoadMore && !ticketMessageModel.screenState.value.endReached) {
        ticketMessageModel.loadMessages()
    }
}

internal fun ticketDetailsPageShowEditSubjectPage(showEditSubjectPage: MutableState<Boolean>): Boolean {
    return showEditSubjectPage.value
}

internal fun ticketDetailsPageSetShowEditSubjectPage(showEditSubjectPage: MutableState<Boolean>, show: Boolean) {
    showEditSubjectPage.value = show
}

internal fun ticketDetailsPageIsSubjectUpdating(isSubjectUpdating: MutableState<Boolean>): Boolean {
    return isSubjectUpdating.value
}

internal fun ticketDetailsPageIsConnected(isConnected: MutableState<Boolean>): Boolean {
    return isConnected.value
}

internal fun ticketDetailsPageSetIsConnected(isConnected: MutableState<Boolean>, connected: Boolean) {
    isConnected.value = connected
}

internal fun ticketDetailsPageIsFieldExpanded(isFieldExpanded: MutableState<Boolean>): Boolean {
    return isFieldExpanded.value
}

/**
 * The float is taken as a dp value with no pixel conversion.
 */
fun ticketDetailsPageUpdateHeight(headerContentHeight: MutableState<Dp>,height: Float) {
    headerContentHeight.value = height.dp
}


fun updateTabBarState(ticketMessageModel: TicketMessageListViewModel,coroutineScope:CoroutineScope,ticketPropertiesViewModel: TicketPropertiesViewModel,childScrollState:ScrollState,selectedTabIndex: Int) {
    // Index 0 reloads the messages, index 1 the ticket properties.
    when (selectedTabIndex) {
        0 -> {
            ticketMessageModel.isRefreshing.value = false
            ticketMessageModel.loadInitialData()
            // scrollTo is a suspend function, so it is launched in the given scope.
            coroutineScope.launch {
                childScrollState.scrollTo(0)
            }
        }
        1 -> ticketPropertiesViewModel.loadInitialAPIData()
    }

}
fun ticketDetailsPageUpdateExpandedState(ticketViewModel:TicketDetailsViewModel) {
    // Each call flips the flag, so two calls restore the original value.
    ticketViewModel.isExpanded.value = !ticketViewModel.isExpanded.value
}
