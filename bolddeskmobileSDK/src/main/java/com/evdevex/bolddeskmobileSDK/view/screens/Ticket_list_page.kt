/*
 * Builds the ticket list screen. TicketListPage gets its view models, runs the SDK init when it is
 * the first destination, and turns view-model error events into toasts through
 * TicketListEventCollector. Its Scaffold puts the app bar (back, search, and a filter button with
 * a red dot while filters are set) on top and the list area below. The list path runs from the
 * composable ticketListPageContent to ticketListBody, which shows a shimmer while loading and
 * otherwise a pull-to-refresh LazyColumn filled by the LazyListScope ticketListPageContent: an
 * optional sticky view selector, one card per ticket that opens its details, and a trailing
 * spinner. Two Boolean states created in TicketListPage are shared: the filter button sets
 * showBottomSheet on mobile or showFilterPopover otherwise, and the sheet or popup clears them on
 * dismissal. Composing the last ticket requests the next page.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons
import androidx.compose.ui.text.style.TextAlign
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.core.graphics.toColorInt
import androidx.lifecycle.viewmodel.compose.viewModel
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.shimmers.TicketShimmerList
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ErrorLog
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.screens.tablet_view.TicketFilterPopup
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListEvent
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Entry composable of the screen. The states created here live as long as it stays in composition
 * and are handed down explicitly, because both the app bar and the list area read and write them.
 */
@Composable
fun TicketListPage(
    navController: NavHostController
) {

    // viewModel() returns the instance held by the current ViewModelStoreOwner, so the same
    // TicketListViewModel, with its tickets and selections, comes back on each recomposition.
    val viewModel: TicketListViewModel = viewModel()
    val uiState = viewModel.ticketLitUiState
    // Computed once here and passed down so the app bar, list, cards and selector agree on the
    // layout; SelectedViewWidget asks ResponsiveDeviceInfo on its own for its padding.
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val isRefreshing = viewModel.isRefreshing
    val refreshState = rememberPullToRefreshState()
    // Remembered at page level, above the loading/loaded switch in ticketListBody, so the scroll
    // position survives the shimmer being shown in between.
    val listState = rememberLazyListState()
    val loadMoreEnabled = viewModel.enableLoadMore
    val screenState = viewModel.screenState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Visibility of the mobile filter sheet: TicketListPageBox sets it, and the remembered dismiss
    // lambda passed to FilterPage clears it.
    val showBottomSheet = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Visibility of the wide-layout filter popup: TicketListPageBox sets it, and
    // TicketFilterPopup's onDismiss clears it.
    val showFilterPopover = remember { mutableStateOf(false) }
    // Resolved here because stringResource needs composition, while the collector that uses the
    // text runs in a coroutine.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)
    // Views offered by the sticky selector; the selector header is added only when this holds more
    // than one entry.
    val viewList = viewModel.getFilterItems()
    // Used only by the init success callback below, which calls loadAppInfo on it.
    val appInfoModel: ApplicationInfoViewModel = viewModel()
    // Opened directly (first destination, as showTickets opens it), the page runs the SDK init
    // call itself: settings and profile load on success, a denial shows the access denied page.
    LaunchedEffect(Unit) {
        if (navController.previousBackStackEntry == null) {
            BoldDeskSDK.getInitApiCall(context, AppConstants.APPID, AppConstants.brandUrl,
                { appInfoModel.loadAppInfo() }, { navController.navigate("access_denied") })
        }
    }
    // Shows a toast for each error event sent by the view model
    LaunchedEffect(Unit) {
        // collect suspends for as long as the page stays in composition; leaving it cancels the
        // effect and stops the toasts. The fallback text is captured when the effect starts.
        viewModel.uiEvent.collect(TicketListEventCollector(context, somethingWrongText))
    }
    // topBar calls the app-bar ticketListContent and content calls the composable
    // ticketListPageContent; each name is shared with a list-building function further down, and
    // the parameter lists decide which one runs.
    Scaffold(
        containerColor = BoldDeskTheme.colors.secondaryBackgroundColor,
        topBar = {
            ticketListContent(navController, context, showFilterPopover, viewModel, isMobile, showBottomSheet)
        },
        content = { paddingValues ->
            ticketListPageContent(viewModel, sheetState, uiState, scope, refreshState, isRefreshing, listState, viewList,
                isMobile, loadMoreEnabled, context, navController, screenState, showBottomSheet, paddingValues)
        }
    )
}

// Draws the currently selected dropdown option: a tappable row with a label and a trailing icon.
@Composable
fun SelectedViewWidget(onClick: () -> Unit,currentSelectedOption: DropdownItemModel){
    // The padding applies to both sides: 15dp each on mobile, 22dp otherwise.
    val paddingStart = if (ResponsiveDeviceInfo.isMobile()) 15.dp else 22.dp

    // Background and clickable come before padding, so the padded area is part of the tap target.
    Box(
        modifier = Modifier
            .background(BoldDeskTheme.colors.secondaryBackgroundColor).clickable(onClick = onClick)
            .padding(horizontal = paddingStart, vertical = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = currentSelectedOption.name,
                modifier = Modifier.padding(end = 6.dp),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textTertiaryColor, fontWeight = FontWeight.W600
                )
            )
            // This Spacer sets only a height, so the label's 6dp end padding is what separates it
            // from the arrow.
            Spacer(modifier = Modifier.height(15.dp))

            CommonWidgets.CustomIcon(
                data = CustomIcons.ARROW_DOWN,
                size = 24,
                color = BoldDeskTheme.colors.textTertiaryColor
            )
        }

    }
}

/**
 * Declared on BoxScope so Modifier.align is available; PullToRefreshBox's indicator slot supplies
 * that scope. It reads the same refresh state that ticketListBody passes to the box, so the
 * spinner matches the gesture.
 */
@Composable
private fun BoxScope.ticketListRefreshIndicator(
    refreshState: PullToRefreshState,
    isRefreshingState: MutableState<Boolean>
) {
    PullToRefreshDefaults.Indicator(
        state = refreshState,
        isRefreshing = isRefreshingState.value,
        modifier = Modifier.align(Alignment.TopCenter),
        containerColor = BoldDeskTheme.colors.backgroundColor,
        color = BoldDeskTheme.colors.accentColor
    )
}

/**
 * App-bar version of ticketListContent: search opens search_page, the extra component is the
 * filter button, and on wide layouts the filter popup is stacked over the bar inside the same Box.
 */
@Composable
private fun ticketListContent(
    navController: NavHostController,
    context: Context,
    showFilterPopover: MutableState<Boolean>,
    viewModel: TicketListViewModel,
    isMobile: Boolean,
    showBottomSheet: MutableState<Boolean>
) {
    Box {
        CommonAppBar(
            title = stringResource(R.string.ticketsText),
            showSearchIcon = true,
            searchCallBack = {
                navController.navigate("search_page")
            },
            additionalComponent = {
                TicketListPageBox(isMobile, viewModel, showBottomSheet, showFilterPopover)
            },
            backNavigation = {
                // With no previous destination, back leaves the hosting activity
                if (navController.previousBackStackEntry == null) {
                    // If the context is not a ComponentActivity, the safe calls make back do
                    // nothing.
                    val activity = context as? ComponentActivity
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    navController.popBackStack()
                }
            }
        )

        // On mobile the flag is never set by the filter button, which sets showBottomSheet there
        // instead.
        if (!isMobile && showFilterPopover.value) {
            // showPopOver is fixed at true because the popup exists only while showFilterPopover is
            // set; dismissing clears the flag, which removes the popup from composition.
            TicketFilterPopup(
                onDismiss = {
                    showFilterPopover.value = false
                },
                showPopOver = true,
                selectedOptions = viewModel.selectedFilterItems,
                fetchMenuOptions = viewModel::getFilterItems,
                updateCallback = viewModel::updateFilterItems,
            )
        }
    }
}

/**
 * Picks the selector form by layout: a bottom sheet on mobile, an anchored popup otherwise. Both
 * report the picked view to updateViewItem.
 */
@Composable
private fun LazyItemScope.ticketListStickyHeader(
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    viewList: List<DropdownItemModel>,
    index: Int
) {
    if (isMobile) {
        TicketsViewFilterSheetWidget(
            selectedOption = viewModel.selectedViewItem,
            updateCallback = { viewModel.updateViewItem(it) },
            viewList = viewList
        )
    } else {
        TicketViewFilterPopup(
            selectedOption = viewModel.selectedViewItem,
            updateCallback = { viewModel.updateViewItem(it) },
            viewList = viewList
        )
    }
}

// Lazy list body of the ticket list screen: sticky view header, ticket items and loading indicator.
internal fun LazyListScope.ticketListPageContent(
    viewList: List<DropdownItemModel>,
    ticketItems: List<TicketListModel>,
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    screenStateValues: TicketListScreenState,
    isLoadMore: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState
) {
    // The header is added only with two or more views, so a single view shows no selector and the
    // first card gets 12dp top padding instead of 1dp.
    if(viewList.size > 1){
        stickyHeader {
            ticketListStickyHeader(isMobile, viewModel, viewList, it)
        }
    }
    if (ticketItems.isNotEmpty()) {
        // No key is given, so items are identified by position.
        items(ticketItems.size) { index ->
            val ticket = ticketItems[index]
            val isLastItem = index == ticketItems.size - 1
            // Trigger pagination
            if ((index >= ticketItems.size - 1) && !screenStateValues.endReached && !screenStateValues.isLoading && isLoadMore.value) {
                // Runs while the last item is composed: with 20 tickets, composing index 19 calls
                // loadTicketItems when endReached and isLoading are false and load-more is
                // enabled. These checks read screenStateValues, the loaded state's snapshot, not
                // the screenState used for the spinner below.
                viewModel.loadTicketItems()
            }
            // With two or more views the first card gets 1dp top padding to sit against the sticky
            // header, later cards 12dp; only the last card adds 12dp at the bottom.
            Box(
                modifier = Modifier.padding(
                    top = if (index == 0) (if (viewList.size > 1) 1.dp else 12.dp) else 12.dp,
                    bottom = if (isLastItem) 12.dp else 0.dp
                ),
                contentAlignment = Alignment.TopStart

            ) {
                // isMyOrganizationTicket becomes one segment of the details route built by
                // GetCommonBoxLayout.
                GetCommonBoxLayout(
                    context,
                    ticket,
                    isMobile = isMobile,
                    navController = navController,
                    isMyOrganizationTicket = viewModel.selectedViewItem.id==3
                )

            }
        }
    } else { 
          // An empty list still gets the trailing loading item below, so the message and the
          // spinner can show together.
          item{
              NoResultFound()
              }
    }
    // Always added, and empty while not loading. It reads screenState from viewModel.screenState,
    // not screenStateValues.
    item {
        if (screenState.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(if (isMobile) 8.dp else 16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
            }
        }
    }

}

/**
 * List version of ticketListContent: builds the LazyColumn inside the pull-to-refresh box, with
 * with(boxScope) giving its body the BoxScope it was called from.
 */
@Composable
private fun ticketListContent(
    listState: LazyListState,
    viewList: List<DropdownItemModel>,
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    ticketItems: List<TicketListModel>,
    screenStateValues: TicketListScreenState,
    loadMoreEnabled: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState,
    boxScope: BoxScope,
) = with(boxScope) {
    val modifier = Modifier.fillMaxWidth().fillMaxSize()
    // Remembered on every input, so LazyColumn gets the same lambda until one of them changes; a
    // new ticketItems list, for example, builds a new one.
    val content: LazyListScope.() -> Unit =
        remember(
            viewList,
            isMobile,
            viewModel,
            ticketItems,
            screenStateValues,
            loadMoreEnabled,
            context,
            navController,
            screenState,
        ) {
            { ticketListPageContent(viewList, ticketItems, isMobile, viewModel, screenStateValues, loadMoreEnabled, context, navController, screenState) }
        }
    LazyColumn(modifier = modifier, state = listState, content = content)
}

/**
 * Chooses what the list area shows from uiState and makes sure the first page is requested.
 */
@Composable
private fun ticketListBody(
    viewModel: TicketListViewModel,
    uiState: TicketListState,
    paddings: PaddingValues,
    scope: CoroutineScope,
    refreshState: PullToRefreshState,
    isRefreshing: MutableState<Boolean>,
    listState: LazyListState,
    viewList: List<DropdownItemModel>,
    isMobile: Boolean,
    loadMoreEnabled: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState,
) {
    // Keyed on Unit, so it runs each time this body enters composition, whatever uiState is; the
    // first load can therefore start while the shimmer is showing.
    LaunchedEffect(Unit) {
        loadTicketItemsIfNeeded(viewModel)
    }

    when (uiState) {
        is TicketListState.TicketListLoadingState -> TicketShimmerList()
        is TicketListState.TicketListLoadedState -> {
            // Tickets and paging flags both come from the loaded state's own screenState.
            val screenStateValues = uiState.screenState
            val ticketItems = screenStateValues.ticketItems
            val isRefreshingValue = isRefreshing.value
            // Scaffold's inner padding goes on the refresh box, which keeps the list below the top
            // bar.
            val modifier = Modifier.padding(paddings)
            // Remembered on scope and viewModel so PullToRefreshBox keeps one callback. The
            // refresh runs in the page's coroutine scope, and the trailing Unit gives the lambda
            // type () -> Unit instead of returning the launched Job.
            val onRefresh =
                remember(scope, viewModel) {
                    {
                        scope.launch {
                            viewModel.onRefresh()
                        }
                        Unit
                    }
                }

            PullToRefreshBox(
                isRefreshing = isRefreshingValue,
                onRefresh = onRefresh,
                modifier = modifier,
                state = refreshState,
                indicator = { ticketListRefreshIndicator(refreshState, isRefreshing) },
                content = {
                    ticketListContent(
                        listState = listState,
                        viewList = viewList,
                        isMobile = isMobile,
                        viewModel = viewModel,
                        ticketItems = ticketItems,
                        screenStateValues = screenStateValues,
                        loadMoreEnabled = loadMoreEnabled,
                        context = context,
                        navController = navController,
                        screenState = screenState,
                        boxScope = this,
                    )
                },
            )
        }

        else -> Box(contentAlignment = Alignment.TopStart) { }
    }
}

/**
 * Composable page body: the ticket area inside NetworkWrapper, and the mobile filter sheet next to
 * it.
 */
@Composable
private fun ticketListPageContent(
    viewModel: TicketListViewModel,
    sheetState: SheetState,
    uiState: TicketListState,
    scope: CoroutineScope,
    refreshState: PullToRefreshState,
    isRefreshing: MutableState<Boolean>,
    listState: LazyListState,
    viewList: List<DropdownItemModel>,
    isMobile: Boolean,
    loadMoreEnabled: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState,
    showBottomSheet: MutableState<Boolean>,
    paddings: PaddingValues,
) {
    NetworkWrapper(
        content = {
            ticketListBody(
                viewModel = viewModel,
                uiState = uiState,
                paddings = paddings,
                scope = scope,
                refreshState = refreshState,
                isRefreshing = isRefreshing,
                listState = listState,
                viewList = viewList,
                isMobile = isMobile,
                loadMoreEnabled = loadMoreEnabled,
                context = context,
                navController = navController,
                screenState = screenState,
            )
        },
    )
    // The filter sheet sits outside NetworkWrapper's content, so whether it shows depends only on
    // showBottomSheet.
    if (showBottomSheet.value) {
        // Remembered per view model so FilterPage gets the same function reference on each
        // recomposition; the dismiss and update lambdas below are remembered the same way.
        val fetchFilterOptions: suspend (String) -> List<DropdownItemModel> = remember(viewModel) { viewModel::getFilterItems }
        FilterPage(
            true,
            remember { { showBottomSheet.value = false } },
            fetchFilterOptions,
            viewModel.selectedFilterItems,
            remember(viewModel) { viewModel::updateFilterItems },
            sheetState,
        )
    }
}

// Card body for one ticket: title, number, status, requester and date.
@Composable
fun ColumnScope.commonBoxLayoutContent(
    ticket: TicketListModel,
    isMobile: Boolean,
    context: Context
) {
    // This inner column paints the card colour itself and adds 16dp padding on every side.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BoldDeskTheme.colors.cardPrimaryColor)
            .padding(16.dp)
    ) {
        // A null title shows as empty text; long titles stop at five lines with an ellipsis.
        Text(
            text = ticket.title ?: "",
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSemiBoldColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight.W600,
                lineHeight = LineHeight.heightMD
            ), overflow = TextOverflow.Ellipsis, maxLines = 5
        )

        // On mobile the status follows the number; otherwise SpaceBetween pushes it to the right
        // edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = if (isMobile) Arrangement.Start else Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // Weights with fill = false cap each text at its share of the width left after the
            // 10dp spacer without stretching short texts: with 270dp left, the number may take up
            // to 270 × 0.5 / 1.35 = 100dp and the status up to 170dp.
            Text(
                text = "#${ticket.ticketId}",
                modifier = Modifier.weight(0.5F, fill = false),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightXS
                ), overflow = TextOverflow.Ellipsis, maxLines = 1
            )

            Spacer(modifier = Modifier.size(10.dp))

            // The text colour comes from the status's backgroundColor string through toColorInt,
            // and falls back to accentColor when the status or its colour is null.
            Text(
                text = ticket.status?.description ?: "",
                modifier = Modifier.weight(0.85F, fill = false),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = ticket.status?.backgroundColor?.let { Color(it.toColorInt()) }
                        ?: BoldDeskTheme.colors.accentColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightXS
                ), overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }

        Spacer(modifier = Modifier.size(10.dp))

        // Mobile cards get a dotted separator; other layouts get a thin solid divider.
        if (isMobile) {
            CommonWidgets.DottedBorder(
                modifier = Modifier.fillMaxWidth(),
                color = BoldDeskTheme.colors.dottedBorderColor.copy(alpha = 0.7f),
                thickness = 4.0f,
                intervals = 14.0f,
                corner = 20.0f
            )
        } else {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 0.85f.dp,
                color = BoldDeskTheme.colors.dividerColor
            )
        }

        Spacer(modifier = Modifier.size(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The avatar uses only requestedBy.name; when that is null it shows -- even if
            // displayName is set, while the name text below falls back to displayName.
            val requesterInitial =
                ticket.requestedBy?.name?.getRequesterInitial() ?: "--"
            CommonWidgets.GetCircleAvatar(text = requesterInitial, color = BoldDeskTheme.colors.accentColor)

            Spacer(modifier = Modifier.size(10.dp))

            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = ticket.requestedBy?.name ?: ticket.requestedBy?.displayName ?: "--",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontSize = FontSize.small,
                        fontWeight = if (isMobile) FontWeight.W600 else FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ), overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                Spacer(modifier = Modifier.size(2.dp))
                // createdOn is preferred, then lastRepliedOn, and an empty string is passed when
                // both are null.
                Text(
                    text = StringToDateTime.parseString(
                        context,
                        (ticket.createdOn ?: ticket.lastRepliedOn) ?: "",
                        true
                    ),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontSize = FontSize.small,
                        fontWeight = if (isMobile) FontWeight.W400 else FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ), overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            }
        }
    }
}

// Drag handle and content of the ticket view filter sheet, and content of the
// ticket view filter popup.

// Drag handle that hides the sheet when clicked
@Composable
private fun TicketsViewFilterSheetDragHandle(
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
) {
    // Hiding first lets the sheet animate out; clearing the flag afterwards removes
    // ModalBottomSheet from composition. Picking a row uses the same order.
    val onClick: () -> Unit =
        remember(scope, sheetState) {
            {
                scope.launch {
                    sheetState.hide()
                    showBottomSheet.value = false
                }
            }
        }
    CommonWidgets.BottomSheetDragHandle(onClick)
}

// Reusable sheet content component
@Composable
private fun ColumnScope.TicketsViewFilterSheetContent(
    viewList: List<DropdownItemModel>,
    currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    updateCallback: (DropdownItemModel) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
) {
    // One SheetItemContent row per view, all sharing the same selection holder.
    LazyColumn(modifier = Modifier.fillMaxWidth().padding(top = 10.dp)) {
        items(viewList) { item ->
            SheetItemContent(
                item = item,
                currentSelectedOption = currentSelectedOption,
                updateCallback = updateCallback,
                scope = scope,
                sheetState = sheetState,
                showBottomSheet = showBottomSheet,
            )
        }
    }
}

@Composable
private fun TicketViewFilterPopupContent(
    viewList: List<DropdownItemModel>,
    currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    updateCallback: (DropdownItemModel) -> Unit,
    showPopup: MutableState<Boolean>,
) {
    // A fixed 340dp card; imePadding keeps it above the keyboard.
    Card(
        modifier = Modifier.width(340.dp).wrapContentHeight().imePadding(),
        shape = RoundedCornerShape(12.dp),
        colors =
            CardDefaults.cardColors(
                containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
            ),
        elevation = CardDefaults.cardElevation(12.dp),
    ) {
        LazyColumn(
            modifier =
                Modifier
                    .background(color = BoldDeskTheme.colors.primaryBackgroundColor)
                    .width(400.dp)
                    .padding(top = 10.dp),
        ) {
            items(viewList) { item ->
                PopupItemContent(
                    item = item,
                    currentSelectedOption = currentSelectedOption,
                    updateCallback = updateCallback,
                    showPopup = showPopup,
                )
            }
        }
    }
}

/**
 * Clickable card for one ticket that opens its details route.
 */
@Composable
fun GetCommonBoxLayout(context: Context, ticket: TicketListModel, isMobile: Boolean, navController: NavHostController, isMyOrganizationTicket : Boolean = false) {
    // Padding comes before clickable, so taps in the 12dp (mobile) or 20dp side margins do not
    // navigate, and the shadow is drawn inside those margins.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isMobile) 12.dp else 20.dp, vertical = 0.dp)
            .clickable {
                // Route segments are positional: ticket id, false, isMyOrganizationTicket, false.
                // Their order must match the pattern registered for the ticket_details
                // destination. A null ticketId falls back to id.
                navController.navigate("ticket_details/${ticket.ticketId ?: ticket.id}/false/${isMyOrganizationTicket}/false")
            }
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                ambientColor = BoldDeskTheme.colors.textSemiBoldColor.copy(
                    alpha = 0.06f
                ),
                spotColor = BoldDeskTheme.colors.textSemiBoldColor.copy(alpha = 0.4f)
            ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, BoldDeskTheme.colors.dividerColor),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.8.dp
        ),
        colors = CardDefaults.cardColors(
            containerColor = BoldDeskTheme.colors.cardPrimaryColor,
        ),
    ) { commonBoxLayoutContent(ticket, isMobile, context) }
}


/**
 * Mobile view selector: shows the current view and opens a bottom sheet that lists every view.
 */
@Composable
fun TicketsViewFilterSheetWidget(
    selectedOption: DropdownItemModel,
    updateCallback: (selectedOption: DropdownItemModel) -> Unit,
    viewList: List<DropdownItemModel>
) {
    // Local to this widget and separate from the page's showBottomSheet, which controls the filter
    // sheet.
    val showBottomSheet = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // This is a plain holder, not state, so it is reset on every recomposition. The
    // shown label only changes when the caller passes a new selectedOption.
    val currentSelectedOption = Ref.ObjectRef<DropdownItemModel>()
    currentSelectedOption.element = selectedOption

    // Tapping the label only sets the flag; the if below composes the sheet once it is true.
    SelectedViewWidget(onClick = { showBottomSheet.value = true }, currentSelectedOption.element)

    if (showBottomSheet.value) {
        // Swipe-down and outside taps clear the flag through onDismissRequest; the drag handle and
        // the rows hide the sheet first and then clear it.
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet.value = false },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(14.dp),
            containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
            dragHandle = { TicketsViewFilterSheetDragHandle(scope, sheetState, showBottomSheet) },
        ) {
            TicketsViewFilterSheetContent(
                viewList,
                currentSelectedOption,
                updateCallback,
                scope,
                sheetState,
                showBottomSheet
            )
        }
    }
}

// This part of the file holds the filter popup for the ticket list, the helpers
// that read and write the popup and bottom-sheet visibility flags, the requester
// initial helper, and the box that draws the filter button and its badge.
@Composable
fun TicketViewFilterPopup(
    selectedOption: DropdownItemModel,
    updateCallback: (DropdownItemModel) -> Unit,
    viewList: List<DropdownItemModel>
) {
    // Visibility of this popup only; the wrapper functions below read and set it.
    val showPopup = remember { mutableStateOf(false) }
    // Not remembered: reset to the given option on every recomposition, updated by the popup content
    val currentSelectedOption = Ref.ObjectRef<DropdownItemModel>()
    currentSelectedOption.element = selectedOption

    // The open lambda is remembered once; showPopup is itself remembered, so the state it captures
    // stays the same instance.
    SelectedViewWidget(
        remember { { showPopup.setFilterPopupShown(true) } },
        currentSelectedOption.element
    )
    /*
    * Popup dialog for select view
    * */
    if (showPopup.isFilterPopupShown()) {
        // Popup offsets are in pixels, so the position depends on density: on a 2.0 density screen
        // the 100px drop is 50dp. Focusable lets the popup receive back presses, and back or an
        // outside tap both go to onDismissRequest.
        Popup(
            alignment = Alignment.TopStart,
            offset = IntOffset(x = 16, y = 100),
            onDismissRequest = remember { { showPopup.setFilterPopupShown(false) } },
            properties = PopupProperties(
                focusable = true,
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                excludeFromSystemGesture = false
            )
        ) {
            TicketViewFilterPopupContent(
                viewList = viewList,
                currentSelectedOption = currentSelectedOption,
                updateCallback = updateCallback,
                showPopup = showPopup
            )
        }
    }
}

/**
 * Filter button in the app bar; a tap sets one of the two page-level flags created in
 * TicketListPage.
 */
@Composable
fun TicketListPageBox(
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    showBottomSheetState: MutableState<Boolean>,
    showFilterPopoverState: MutableState<Boolean>
) {
    Box {
        // Remembered with isMobile as the key, so the branch is picked again only when the layout
        // class changes.
        val onClick = remember(isMobile) {
            {
                if (isMobile) {
                    showBottomSheetState.setBottomSheetShown(true)
                } else {
                    showFilterPopoverState.setFilterPopoverShown(true)
                }
            }
        }
        IconButton(
            onClick= onClick,
            modifier = Modifier.size(36.dp)
        ) {
            ticketListIcon()
        }
        // Red dot indicator — shown when any filter is active
        if (viewModel.selectedFilterItems.isNotEmpty()) {
            // An 8dp dot aligned to the top-end of the 36dp button and moved 6dp left and down, so
            // it sits inside the button's corner.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .offset(x = (-6).dp, y = 6.dp)
                    .background(Color.Red, shape = CircleShape)
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * Two-letter initials for the avatar. Examples: "  red   blue green " splits on whitespace runs
 * into three words and gives "RB"; "alpha" gives "AL"; blank or all-space input gives "--".
 */
fun String.getRequesterInitial(): String {
    val trimmed = this.trim()
    // Splitting an empty trimmed string yields one empty element, which the filter drops so that
    // case reaches the "--" branch.
    val words = trimmed.split(Regex("\\s+")).filter { it.isNotEmpty() }
    // With two or more words only the first two count, each reduced to its uppercased first
    // character.
    return when {
        words.isEmpty() -> "--"
        // The second take(2) bounds the result again because uppercasing a string can lengthen it:
        // "ßa" becomes "SSA" and is cut to "SS".
        words.size == 1 -> words[0].take(2).uppercase().take(2)
        else -> words
            .take(2)
            .map { word -> word.first().uppercaseChar() }
            .joinToString("")
            .take(2)
    }
}

/**
 * Named wrappers over a Boolean state's value. They act only on their receiver, so which flag
 * changes depends on the state they are called on, not on their names.
 */
private fun MutableState<Boolean>.isFilterPopupShown() = this.value
private fun MutableState<Boolean>.setFilterPopupShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.isBottomSheetShown() = this.value
private fun MutableState<Boolean>.setBottomSheetShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.isFilterPopoverShown() = this.value
private fun MutableState<Boolean>.setFilterPopoverShown(value: Boolean) { this.value = value }
private fun MutableState<Boolean>.TicketListPage_isRefreshing() = this.value

/*
 * Collects ticket list events from a flow and turns each error event into a toast through
 * ErrorLog.showErrorToast. The toast receives the event's catch flag, message and exception, plus
 * the fallback text given at construction.
 */
internal class TicketListEventCollector(
    private val context: Context,
    private val somethingWrongText: String
) : FlowCollector<TicketListEvent> {
    /**
     * Called on the coroutine of TicketListPage's LaunchedEffect for each event the flow delivers.
     */
    override suspend fun emit(event: TicketListEvent) {
        // Only TicketListErrorEvent has a branch, so any other event is collected without effect.
        when (event) {
            is TicketListEvent.TicketListErrorEvent -> {
                ErrorLog.showErrorToast(
                    context,
                    event.isCatchError,
                    event.message,
                    event.exception,
                    somethingWrongText
                )
            }
        }
    }
}

/*
 * Reads the view model's hasLoaded flag and calls loadTicketItems only while it is false; this
 * code never sets that flag itself.
 */
/**
 * Loads the ticket list only when it has not been loaded yet.
 */
fun loadTicketItemsIfNeeded(viewModel: TicketListViewModel) {
    // Called from ticketListBody's LaunchedEffect, which runs again each time that body re-enters
    // composition; once hasLoaded is true, those re-runs do not request the list again.
    if (!viewModel.hasLoaded.value) {
        viewModel.loadTicketItems()
    }
}

// One row of the view selector sheet: picking a view updates the selection and closes the sheet
@Composable
private fun SheetItemContent(
    item: DropdownItemModel,
    currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    updateCallback: (DropdownItemModel) -> Unit,
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
) {
    // A row counts as selected when its id matches the holder's, the same test the popup rows use.
    ViewOptionRow(item, currentSelectedOption.element.id == item.id) {
        // This writes only the holder built in the current composition; the parent widget sets a
        // new holder to selectedOption when it recomposes.
        currentSelectedOption.element = item
        // updateCallback runs before the hide is launched, so the new view is reported even if the
        // hide does not finish.
        updateCallback(item)
        scope.launch {
            sheetState.hide()
            showBottomSheet.value = false
        }
    }
}

// One row of the view selector popup: picking a view updates the selection and closes the popup
@Composable
private fun PopupItemContent(
    item: DropdownItemModel,
    currentSelectedOption: Ref.ObjectRef<DropdownItemModel>,
    updateCallback: (DropdownItemModel) -> Unit,
    showPopup: MutableState<Boolean>,
) {
    // Same steps as the sheet row, but the popup closes at once by clearing its flag, with no hide
    // animation to wait for.
    ViewOptionRow(item, currentSelectedOption.element.id == item.id) {
        currentSelectedOption.element = item
        updateCallback(item)
        showPopup.setFilterPopupShown(false)
    }
}

// The view name, with a tick when it is the current view
@Composable
private fun ViewOptionRow(item: DropdownItemModel, isSelected: Boolean, onClick: () -> Unit) {
    // Clickable comes before padding, so the whole padded row is the tap target; the name takes
    // the remaining width and the tick sits at the end.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = item.name,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.labelSmall.copy(
                color = if (isSelected) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.textSecondaryColor,
                fontWeight = FontWeight.W500
            )
        )
        if (isSelected) CommonWidgets.CustomIcon(data = CustomIcons.TICK_24, color = BoldDeskTheme.colors.accentColor)
    }
}

// Filter glyph of the app bar's filter button, coloured like the app bar's other icons
@Composable
private fun ticketListIcon() {
    CommonWidgets.CustomIcon(
        data = CustomIcons.FILTER,
        color = if (isTextDarkColor()) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.iconPrimaryColor
    )
}

// Shown in place of the tickets when the loaded list is empty
@Composable
private fun NoResultFound() {
    Box(modifier = Modifier.fillMaxWidth().padding(top = 48.dp, start = 16.dp, end = 16.dp), contentAlignment = Alignment.Center) {
        Text(
            text = stringResource(R.string.noTicketFoundText),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textTertiaryColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight(500)
            )
        )
    }
}
