/*
 * Builds the ticket detail screen. A vertically scrolling parent column holds the ticket summary,
 * a tab header and a five-page message pager, and the pages share one child scroll state. Two
 * Koin-injected view models supply the data, and both are reset and reloaded for `ticketId` when
 * the refresh flag is set. The height the summary reports decides when the tab header pins: once
 * the parent scrolls past it, the header is drawn over the column and the column gets matching top
 * padding. A nested scroll connection hands each drag to either the parent or the active page,
 * depending on whether the header has pinned.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.zIndex
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.models.TicketDetailModel
import com.evdevex.bolddeskmobileSDK.shimmers.TicketDetailShimmer
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * `ticketId` selects the ticket to load. `onBack` runs after the mobile top bar's back action has
 * cleared the refresh flag.
 */
@Composable
fun TicketDetailsPage(
    ticketId: Int,
    onBack: () -> Unit
) {
    val layoutDir = LocalLayoutDirection.current
    var currentChildScrollState = rememberScrollState()
    var parentScrollState = rememberScrollState()
    val ticketViewModel: TicketDetailsViewModel = koinInject()
    val ticketMessageModel: TicketMessageListViewModel = koinInject()
    val coroutineScope = rememberCoroutineScope()
    val isMobile = ComponentUtils.isMobileLayout()
    // The flag starts from `LocalTicketState.getNewTicket()`. It keys the reload effect and also
    // controls whether the header image is drawn.
    var shouldRefresh by remember { mutableStateOf(LocalTicketState.getNewTicket()) }
    val uiState by ticketViewModel.uiState.collectAsState()
    val imageLoader = rememberAsyncImagePainter(painter = painterResource(DrawableResources.app_bg))
    var isFieldExpanded by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    var showEditSubjectPage by remember { mutableStateOf(false) }
    var isSubjectUpdating by remember { mutableStateOf(false) }
    // The state is held directly, not delegated, so the height callback remembered once can write
    // into it. The value is in pixels, and 0 means nothing has been reported yet.
    var headerContentHeight = remember { mutableStateOf(0) }
    val stickyHeaderHeight = with(density) { headerContentHeight.value.toDp() }
    // This is recomputed on every recomposition. For example, with a header height of 300 px and a
    // parent scroll of 299, 299 > 298 gives sticky. The header can never stick while the height is
    // still 0.
    var isHeaderSticky = headerContentHeight.value > 0 && parentScrollState.value > headerContentHeight.value - 2f
    // In a right-to-left layout the pager starts at the last page index, 4; otherwise it starts at
    // 0.
    val pagerState = rememberPagerState(
        initialPage = if (layoutDir == LayoutDirection.Rtl) 4 else 0,
        pageCount = { 5 }
    )
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * This runs before the page consumes the drag, and a positive `y` means the finger
             * moves down. If the header is not pinned and the page is at its top, or the header is
             * pinned and the page is at its end, the parent scrolls by the negated delta in a
             * coroutine. Returning the whole offset then leaves nothing for the page. For example,
             * a -40 px drag while pinned, with the page at its end, scrolls the parent by 40.
             * Otherwise `Offset.Zero` lets the page scroll.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                val delta = available.y
                val sticky = headerContentHeight.value > 0 && parentScrollState.value > headerContentHeight.value - 2f
                val canScrollUp = delta > 0 && !sticky && !currentChildScrollState.canScrollBackward
                val canScrollDown = delta < 0 && sticky && !currentChildScrollState.canScrollForward
                if (canScrollUp || canScrollDown) {
                    coroutineScope.launch {
                        parentScrollState.scrollBy(-delta)
                    }
                    return available
                }
                return Offset.Zero
            }
        }
    }

    // This reruns whenever the flag changes, but reloads only while an active ticket id exists.
    // Messages are cleared before page 1 is fetched, so old and new lists never mix. The flag then
    // takes the value returned by `setNewTicket(false)`.
    LaunchedEffect(shouldRefresh) {
        val activeId = LocalTicketState.getActiveTicketId()
        if (activeId != null) {
            ticketViewModel.resetState()
            ticketMessageModel.messagesList.clear()
            ticketViewModel.getTicketDetails(ticketId)
            ticketMessageModel.fetchTicketMessages(ticketId, 1)
            shouldRefresh = LocalTicketState.setNewTicket(false)
        }
    }
    Box(
        modifier = Modifier.fillMaxSize().background(SDKThemeProvider.colors.surface)
    ) {
        // The image is lifted 50 dp and drawn above the column through `zIndex`.
        if (shouldRefresh) {
            Image(
                painter = imageLoader,
                contentDescription = "Top Header",
                modifier = Modifier.fillMaxWidth().offset(0.dp, -50.dp).zIndex(1f),
                contentScale = ContentScale.FillWidth
            )
        }
        Column(
            modifier = Modifier.padding(top = 30.dp, bottom = 20.dp).fillMaxSize(), verticalArrangement = Arrangement.spacedBy(SDKThemeProvider.spacing.LT3)
        ) {
            if (isMobile) {
                // The back action marks the state changed, clears the refresh flag and calls
                // `onBack`. It then replaces both scroll states with fresh ones at position 0.
                TicketTopBarMobile {
                    LocalTicketState.setStateChanged(true)
                    shouldRefresh = LocalTicketState.setNewTicket(false)
                    onBack()
                    currentChildScrollState = ScrollState(0)
                    parentScrollState = ScrollState(0)
                }
            }
            Box(
                modifier = Modifier
                    .background(SDKThemeProvider.colors.surface, RoundedCornerShape(16.dp))
                    .padding(horizontal = SDKThemeProvider.spacing.LT3, vertical = SDKThemeProvider.spacing.LT3)
                    .fillMaxSize()
            ) {
                // This binds the message model to the details view model once, when this box first
                // enters composition.
                LaunchedEffect(Unit) {
                    ticketViewModel.bindMessageModel(ticketMessageModel)
                }
                Box(modifier = Modifier.fillMaxSize()) {
                    // The top padding keeps the content below the pinned header once it sticks
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(parentScrollState)
                            .padding(top = if (isHeaderSticky) stickyHeaderHeight else 0.dp)
                    ) {
                        // Only the loading and loaded states render here; any other state shows
                        // nothing above the tabs.
                        when (uiState) {
                            is TicketDetailsState.TicketDetailsLoadingState -> {
                                TicketDetailShimmer()
                            }

                            is TicketDetailsState.TicketDetailsLoadedState -> {
                                val ticketDetails: TicketDetailModel =
                                    (uiState as TicketDetailsState.TicketDetailsLoadedState).ticketDetails
                                // The height callback is the only writer of `headerContentHeight`,
                                // so pinning depends on this content reporting its size.
                                TicketDetailsContent(
                                    isFieldExpanded,
                                    remember(ticketViewModel) { ticketViewModel::toggleFieldExpanded },
                                    isMobile,
                                    remember { { height: Int -> headerContentHeight.value = height } },
                                    remember { { showEditSubjectPage = true } },
                                    isSubjectUpdating,
                                    ticketDetails
                                )
                            }
                        }
                        Spacer(modifier = Modifier.size(10.dp))
                        // The header appears in the column only while it is not pinned; otherwise
                        // it is drawn as an overlay below, so exactly one copy shows. Selecting a
                        // tab informs the message model and scrolls the page back to its top.
                        if (!isHeaderSticky) {
                            TicketMessageHeader(
                                pagerState,
                                remember(ticketMessageModel, coroutineScope, currentChildScrollState) {
                                    { page: Int ->
                                        ticketMessageModel.onTabSelected(page)
                                        coroutineScope.launch { currentChildScrollState.scrollTo(0) }
                                    }
                                }
                            )
                        }
                        // Swiping is disabled, so the header that receives `pagerState` is the
                        // only way to change pages. Every page gets the same connection and the
                        // same child scroll state.
                        HorizontalPager(
                            state = pagerState,
                            modifier = Modifier.fillMaxWidth(),
                            userScrollEnabled = false
                        ) { page ->
                            TicketMessagePage(
                                page,
                                ticketId,
                                nestedScrollConnection,
                                currentChildScrollState,
                                ticketMessageModel
                            )
                        }
                    }
                    // This is declared after the column in the `Box`, so it is drawn on top at the
                    // box's top edge, over the padding the column adds while pinned.
                    if (isHeaderSticky) {
                        TicketMessageHeader(
                            pagerState,
                            remember(ticketMessageModel, coroutineScope, currentChildScrollState) {
                                { page: Int ->
                                    ticketMessageModel.onTabSelected(page)
                                    coroutineScope.launch { currentChildScrollState.scrollTo(0) }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
