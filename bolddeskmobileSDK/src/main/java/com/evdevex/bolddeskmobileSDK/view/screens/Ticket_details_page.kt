/*
 * Builds the ticket details screen for one ticket id: an app bar, a divider and a
 * connectivity-wrapped body, plus overlays for loading, reply, subject editing and closing the
 * ticket. Two view models keyed by the ticket id supply the details and the message list. Small
 * remembered boolean states decide which overlay is shown, and the click lambdas flip them. The
 * sticky-header threshold comes from the parent scroll position compared against the measured
 * header height. On mobile, closing uses a bottom sheet and a bottom reply/close bar; on larger
 * screens, a non-dismissable dialog is used instead.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.launch
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.screens.tablet_view.ReplyDialog
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import java.net.URLEncoder
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketDetailsPage(
    navController: NavController,
    ticketId: Int,
    openedDirectly: Boolean = false,
    isMyOrgTicket: Boolean = false,
    isFromSearchPage: Boolean = false
) {

    // Retrieve ViewModel instance using its ViewModelFactory

    val ticketViewModel: TicketDetailsViewModel =
        viewModel(
            factory = TicketDetailsViewModel.TicketDetailsViewModelFactory(ticketId)
        )
    // Collected as Compose State, so every new uiState emission recomposes the page.
    val uiState = ticketViewModel.uiState.collectAsState()
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The string is resolved here because stringResource can only be called during composition,
    // not inside the LaunchedEffect coroutine below.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)
    // Create scroll states for both parent and child Columns
    val parentScrollState = rememberScrollState()
    // The same two scroll states are passed to the nested scroll connection and to the body, so
    // both read and move the same positions.
    val childScrollState = rememberScrollState()
    // The pager always has exactly two pages; the lambda is read each time the count is needed.
    val pagerState = rememberPagerState(pageCount = { 2 })
    // This is a separate view model from the details one, but it is built from the same ticketId.
    val ticketMessageModel: TicketMessageListViewModel =
        viewModel(
            factory = TicketMessageListViewModel.TicketMessageListViewModelFactory(ticketId)
        )
    val ticketPropertiesViewModel: TicketPropertiesViewModel =
        viewModel(
            factory = TicketPropertiesViewModel.TicketPropertiesViewModelFactory(
                ticketId, context.applicationContext as Application
            )
        )
    // Manage close ticket dialog visibility
    var showCloseTicketDialog = remember { mutableStateOf(false) }

    //Manage sheet dialog visibility
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Manage loading indicator visibility
    val isLoading = remember { ticketViewModel.isPageLoading }

    // Manage reply dialog visibility
    var showReplyDialog = remember { mutableStateOf(false) }

    // Subject edit state
    val showEditSubjectPage = remember { mutableStateOf(false) }
    // This is remembered once, so later recompositions keep the first reference returned by
    // subjectUpdating.
    val isSubjectUpdating = remember { ticketViewModel.subjectUpdating }

    //Manage internet connectivity state
    val isConnected = remember { mutableStateOf(false) }

    // Access the UpdateMessages flag saved by a previous page
    val navBackStackEntry = navController.currentBackStackEntry
    // This is re-read from the current back-stack entry on every recomposition, so a value that an
    // earlier page left under "UpdateMessages" is picked up here.
    val updatedNeeded =
        navBackStackEntry?.savedStateHandle?.get<Boolean>("UpdateMessages")
    val updatedStatusId = navBackStackEntry?.savedStateHandle?.get<Int>("UpdatedStatusId")

    // The effect is keyed on the flag, so it restarts when the value changes; after removal it
    // reads null, and the check skips the reload.
    LaunchedEffect(updatedNeeded) {
        if (updatedNeeded != null && updatedNeeded == true) {
            // isRefreshing is cleared before the reload, so the reload does not start with the
            // refreshing flag still set.
            ticketMessageModel.isRefreshing.value = false
            // Reload the messages
            ticketMessageModel.loadInitialData()
            // Clear the flag so the reload is not repeated
            navBackStackEntry?.savedStateHandle?.remove<Boolean>("UpdateMessages")
        }
    }
    // A reply that changed the status reloads the details, so status and isTicketClosed follow it.
    LaunchedEffect(updatedStatusId) {
        if (updatedStatusId != null) {
            ticketViewModel.loadInitialItems()
            navBackStackEntry?.savedStateHandle?.remove<Int>("UpdatedStatusId")
        }
    }

    val appInfoModel: ApplicationInfoViewModel = viewModel()
    // Opened directly (a push tap), the page runs the SDK init call itself and, on success, loads
    // settings and profile and then the ticket; a denial shows the access denied page.
    LaunchedEffect(Unit) {
        if (openedDirectly) {
            BoldDeskSDK.getInitApiCall(context, AppConstants.APPID, AppConstants.brandUrl, {
                appInfoModel.loadAppInfo()
                loadTicketDetailsIfNeeded(ticketViewModel, false, ticketMessageModel, isFromSearchPage, ticketPropertiesViewModel)
            }, { navController.navigate("access_denied") })
        } else {
            loadTicketDetailsIfNeeded(ticketViewModel, openedDirectly, ticketMessageModel, isFromSearchPage, ticketPropertiesViewModel)
        }
    }
    // Leaving the page stops applying the auth token for chat-SDK hosts.
    DisposableEffect(Unit) { onDispose { TicketDetailsDisposeEffect().dispose() } }

    // The lambda is keyed on the model, so the nested scroll connection gets the same function
    // instance across recompositions.
    val onLoadingStateChange = remember(ticketMessageModel) {
        { value: Boolean -> ticketDetailsPageUpdateLoadingState(ticketMessageModel, value) }
    }


    val nestedScrollConnection = rememberNestedScrollConnection(
        parentScrollState,
        childScrollState,
        onLoadingStateChange,
        scope
    )

    val isFieldExpanded = ticketViewModel.isExpanded


    /*
    * Height values used to position the sticky header
    * - Header content height: starts at 200dp
    * - Spacer height: Constant 10dp spacing (converted to pixels together with the header height)
    * - Sticky header height: Fixed 48dp
    */
    val headerContentHeight = remember { mutableStateOf(200.dp) }
    val spacerHeight = 10.dp // Fixed spacing between header content and sticky header
    val stickyHeaderHeight = 48.dp // Fixed height for sticky header

    // Convert dp to pixels for accurate calculations
    val density = LocalDensity.current
    // This is recomputed whenever headerContentHeight changes. For example, 200dp + 10dp = 210dp,
    // which becomes 420px at density 2.0, so the header turns sticky once the parent has scrolled
    // at least 420px.
    val stickyOffset = with(density) {
        (headerContentHeight.value + spacerHeight).toPx()
    }

    /*
    * The sticky header becomes visible when scroll position reaches this threshold.
    */
    val isHeaderSticky = parentScrollState.value >= stickyOffset

    // Because the key is Unit, this collection starts once. It stays suspended for as long as the
    // page is in composition and is cancelled when the page leaves.
    LaunchedEffect(Unit) {
        ticketViewModel.uiEvent.collect(
            TicketEventCollector(context, somethingWrongText)
        )
    }

    // The overlays below are emitted after this Column as its siblings, so where they are placed
    // depends on the caller's layout.
    Column(
        modifier = Modifier.background(BoldDeskTheme.colors.primaryBackgroundColor)
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The title is the id with a leading hash; for example, 1024 is shown as "#1024".
        CommonAppBar(
            title = "#${ticketId.toString()}",
            backNavigation = remember(navController, context) {
                {
                    // When this page is the first destination, popping would leave nothing, so the
                    // press goes to the activity's dispatcher instead. If the context is not a
                    // ComponentActivity, the as? cast yields null and nothing happens.
                    if (navController.previousBackStackEntry == null) {
                        // No previous page: hand the back press to the activity
                        (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                    } else {
                        // This returns to the previous destination, where a savedStateHandle flag
                        // such as the one read above can be set.
                        navController.popBackStack()
                    }
                }
            }
        )

        // The divider thickness is 0.95dp.
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 0.95.dp,
            color = BoldDeskTheme.colors.borderSecondaryColor
        )
        // No keys are needed here because isConnected is a remembered state object whose reference
        // never changes.
        val onConnectionChange = remember {
            { value: Boolean -> ticketDetailsPageSetIsConnected(isConnected, value) }
        }
        // NetworkWrapper reports connectivity through the callback. That value is what gates the
        // mobile bottom bar further down.
        NetworkWrapper(
            onConnectionChange = onConnectionChange
        ) {
            // The body receives the same scroll states, pager, scope and flags that this page
            // owns, so header stickiness and expansion stay in sync with it.
            TicketDetailsPageBody(
                navController,
                ticketViewModel,
                ticketMessageModel,
                ticketPropertiesViewModel,
                parentScrollState,
                isHeaderSticky,
                stickyHeaderHeight,
                pagerState,
                scope,
                childScrollState,
                isMobile,
                uiState,
                isFieldExpanded,
                headerContentHeight,
                showEditSubjectPage,
                isSubjectUpdating,
                ticketId,
                nestedScrollConnection,
                isConnected,
                showReplyDialog,
                showCloseTicketDialog,
                isMyOrgTicket
            )
        }


    }
    // Full-screen overlay to display loading.
    if (ticketDetailsPageIsLoading(isLoading)) {
        // This is a full-size, half-transparent black layer with zIndex 1, which puts it above its
        // siblings while loading is true.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .zIndex(1f), contentAlignment = Alignment.TopStart
        ) {
            // Loading indicator centered in the overlay
            CircularProgressIndicator(
                modifier = Modifier
                    .size(42.dp)
                    .align(Alignment.Center),
                color = BoldDeskTheme.colors.accentColor,
                strokeWidth = 4.dp
            )
        }
    }
    /* Show bottom content (Reply and Close) on mobile. */
    if (isMobile) {
        // Only render the bottom reply/close content when connected.
        if (ticketDetailsPageIsConnected(isConnected)) {
            // The route carries the ticket id, the closed flag, the URL-encoded subject and
            // canCloseTicket (the ticket is neither closed nor snoozed).
            val onReply = {
                val subject = (uiState.value as? TicketDetailsState.TicketDetailsLoadedState)?.ticketDetails?.title ?: ""
                val isClosed = ticketViewModel.isTicketClosed.value
                val canClose = !isClosed && !ticketViewModel.isTicketSnoozed.value
                navController.navigate("reply_page/$ticketId/$isClosed/${URLEncoder.encode(subject, "UTF-8").replace("+", "%20")}/$canClose")
            }
            // Tapping close only raises the flag; the sheet branch below then renders the
            // confirmation.
            val onClose = remember { { ticketDetailsPageSetShowCloseTicketDialog(showCloseTicketDialog, true) } }
            // The bar is rendered only when the page is on mobile and a connection has been
            // reported.
            BottomContent(
                replyCallback = onReply,
                closeTicketCallback = onClose
            )
        }
    }

    // Show Reply dialog
    if (showReplyDialog.value) {
        // Inside this branch the value is always true.
        val booleanValue = showReplyDialog.value
        // The dismiss callback receives a Boolean from ReplyDialog and forwards it, together with
        // the message model, so the flag and the message list can be updated together.
        val onReplyDismiss = remember(ticketMessageModel) {
            { value: Boolean, statusId: Int? ->
                handleReplyDialogResult(showReplyDialog, ticketMessageModel, value)
                if (statusId != null) ticketViewModel.loadInitialItems()
            }
        }
        val details = (uiState.value as? TicketDetailsState.TicketDetailsLoadedState)?.ticketDetails
        ReplyDialog(
            showDialogBoolean = booleanValue,
            ticketId = ticketId,
            ticketSubject = details?.title ?: "",
            canCloseTicket = !ticketViewModel.isTicketClosed.value && !ticketViewModel.isTicketSnoozed.value,
            onDismiss = onReplyDismiss
        )
    }

    // Show Edit Subject dialog (mobile / tablet wrapper)
    if (ticketDetailsPageShowEditSubjectPage(showEditSubjectPage)) {
        // The current title is read on each recomposition and passed in as the field's starting
        // text.
        val title = (uiState.value as? TicketDetailsState.TicketDetailsLoadedState)?.ticketDetails?.title ?: ""
        val onEditDismiss = remember {
            { ticketDetailsPageSetShowEditSubjectPage(showEditSubjectPage, false) }
        }
        // The edited text is handed to the helper along with the scope, so the save can run in a
        // coroutine tied to this page.
        val onSave = remember(scope, ticketViewModel) {
            { value: String -> handleSubjectEdited(scope, showEditSubjectPage, ticketViewModel, value) }
        }
        ShowEditSubjectDialog(
            subject = title,
            onDismiss = onEditDismiss,
            isMobile = isMobile,
            onSave = onSave
        )
    }

    // Close Ticket confirmation — shown for tablet as dialog and for mobile as bottom sheet.
    if (ticketDetailsPageShowCloseTicketDialog(showCloseTicketDialog) && isMobile ){
        // extra bottom padding to lift the sheet above navigation bar
        val insetModifier = Modifier
            .fillMaxWidth()
            .navigationBarsPadding()
        // This padding is applied after the navigation-bar inset, so the extra 12dp bottom and 8dp
        // side margins are added on top of that inset.
        val sheetModifier = insetModifier
            .padding(start = 8.dp, top = 0.dp, end = 8.dp, bottom = 12.dp)
        val shape = RoundedCornerShape(14.dp)
        // Use app surface color
        val primaryBackgroundColor = BoldDeskTheme.colors.primaryBackgroundColor
        val onSheetDismiss = remember {
            { ticketDetailsPageSetShowCloseTicketDialog(showCloseTicketDialog, false) }
        }
        // skipPartiallyExpanded was set to true, so the sheet opens fully expanded. Swiping it
        // away or tapping outside it clears the flag through onSheetDismiss.
        ModalBottomSheet(
            onDismissRequest = onSheetDismiss,
            modifier = sheetModifier,
            sheetState = sheetState,
            // rounded corners
            shape = shape,
            // app-colored container
            containerColor = primaryBackgroundColor,
            dragHandle = { TicketDetailsSheetDragHandle(scope, sheetState, showCloseTicketDialog) },
            content = {
                TicketDetailsSheetContent(scope, ticketViewModel, showCloseTicketDialog)
            }
        )
    }

    // The isMobile checks make this branch and the bottom-sheet branch mutually exclusive, so only
    // one close confirmation can appear at a time.
    if (!isMobile &&  ticketDetailsPageShowCloseTicketDialog(showCloseTicketDialog)) {

        // show dialog only when flag is true
        val properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
        val onDialogDismiss = remember {
            { ticketDetailsPageSetShowCloseTicketDialog(showCloseTicketDialog, false) }
        }
        // Back press and outside clicks are both disabled, so the dialog closes only through what
        // its content does with showCloseTicketDialog.
        Dialog(
            onDismissRequest = onDialogDismiss,
            properties = properties
        ) {
            CloseTicketDialogContent(scope, ticketViewModel, showCloseTicketDialog, ::updateDialog)
        }
    }

}
