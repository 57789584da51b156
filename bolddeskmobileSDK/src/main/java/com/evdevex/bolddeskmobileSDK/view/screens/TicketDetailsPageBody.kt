/*
 * Renders the body of a ticket details screen in Compose. On layouts that are not mobile it first
 * draws a row with a reply button and a close-ticket button, both enabled only while isConnected
 * is true. The reply button sets the shared showReplyDialog state and the close button sets
 * showCloseTicketDialog, so any dialog is driven by whatever reads those flags. Below the buttons,
 * a horizontal pager shows the ticket's message list on page 0 and the read-only properties on
 * page 1. Above them sit the ticket header and the Messages/Properties tabs, which stick to the
 * top once the page has scrolled past the header.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.TicketDetailShimmer
import com.evdevex.bolddeskmobileSDK.utils.FilledButtonWithIcon
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Most parameters are MutableState holders shared with the caller, so a write made here, such as
 * setting showReplyDialog, is seen by the caller and recomposes every place that reads that state.
 */
@Composable
internal fun TicketDetailsPageBody(
    navController: NavController,
    ticketViewModel: TicketDetailsViewModel,
    ticketMessageModel: TicketMessageListViewModel,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    parentScrollState: ScrollState,
    isHeaderSticky: Boolean,
    stickyHeaderHeight: Dp,
    pagerState: PagerState,
    scope: CoroutineScope,
    childScrollState: ScrollState,
    isMobile: Boolean,
    uiState: State<TicketDetailsState>,
    isFieldExpanded: MutableState<Boolean>,
    headerContentHeight: MutableState<Dp>,
    showEditSubjectPage: MutableState<Boolean>,
    isSubjectUpdating: MutableState<Boolean>,
    ticketId: Int,
    nestedScrollConnection: NestedScrollConnection,
    isConnected: MutableState<Boolean>,
    showReplyDialog: MutableState<Boolean>,
    showCloseTicketDialog: MutableState<Boolean>,
    isMyOrgTicket: Boolean
) {
    val messageCount = ticketMessageModel.messageTabCount.intValue
    val onTabChange = remember(ticketMessageModel, scope) {
        tabBarStateUpdaterOne(ticketMessageModel, scope, ticketPropertiesViewModel, childScrollState)
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // The top padding keeps the content below the pinned header once it sticks.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(parentScrollState)
                .padding(top = if (isHeaderSticky) stickyHeaderHeight else 0.dp)
        ) {
            when (val state = uiState.value) {
                is TicketDetailsState.TicketDetailsLoadingState -> TicketDetailShimmer()
                is TicketDetailsState.TicketDetailsLoadedState -> {
                    TicketDetailsContent(
                        isFieldExpanded.value,
                        remember(ticketViewModel) { UpdateExpandedStateAction(ticketViewModel) },
                        isMobile,
                        remember { UpdateHeightAction(headerContentHeight) },
                        { ticketDetailsPageSetShowEditSubjectPage(showEditSubjectPage, true) },
                        ticketDetailsPageIsSubjectUpdating(isSubjectUpdating),
                        state.ticketDetails,
                        deleteCallback = { scope.launch { deleteTicketDescriptionFromPage(ticketViewModel) } },
                        deleteAttachmentCallback = { scope.launch { deleteAttachmentAt(ticketViewModel)(it) } },
                        hasDeletePermission = !ticketViewModel.isTicketClosed.value && !ticketViewModel.isTicketSnoozed.value
                    )
                }
            }
            Spacer(modifier = Modifier.size(10.dp))
            // The header sits in the column only while it is not pinned; otherwise it is drawn
            // over the column below, so exactly one copy shows.
            if (!isHeaderSticky) {
                TicketMessageHeader(pagerState, messageCount, onTabChange)
            }
                                // Reply and close-ticket buttons are only shown on non-mobile layouts.
                                if (!isMobile) {
                                    // Both buttons use weight 1f with fill set to false. Each can
                                    // take at most half of the row's free width but shrinks to its
                                    // content when it is shorter, so the buttons are not stretched
                                    // to equal widths.
                                    Row {
                                        // The arguments are positional: label, icon string, click
                                        // handler, modifier, enabled flag, 32.dp height, a false
                                        // flag, and 12.dp horizontal padding. Their order must
                                        // match FilledButtonWithIcon's parameter list.
                                        FilledButtonWithIcon(
                                            stringResource(id = R.string.replyText),
                                            CustomIcons.REPLY_LINE,
                                            {
                                                // This only sets the flag to true, and it stays true
                                                // until something else resets it.
                                                showReplyDialog.value = true
                                            },
                                            Modifier.weight(weight = 1f, fill = false),
                                            isConnected.value,
                                            32.dp,
                                            false,
                                            PaddingValues(start = 12.dp, end = 12.dp)
                                        )
                                        // This 12.dp gap has no weight, so it keeps its width even
                                        // when the row is narrow.
                                        Spacer(modifier = Modifier.size(12.dp))
                                        // The 32.dp height and 12.dp horizontal padding match the
                                        // reply button, so the pair stays visually aligned. The
                                        // arguments are named here, so their order does not
                                        // matter.
                                        GetOutlinedButton(
                                            title = stringResource(id = R.string.closeTicket),
                                            onClick = {
                                                showCloseTicketDialog.value = true
                                            },
                                            modifier = Modifier.weight(1f, false),
                                            isEnabled = isConnected.value,
                                            buttonHeight = 32.dp,
                                            contentPadding = PaddingValues(start = 12.dp, end = 12.dp)
                                        )
                                    }
                                }

                            // With beyondViewportPageCount = 1, the neighbouring page stays
                            // composed off-screen, so both pages remain composed when the pager
                            // has two. Swiping works only while isPagerSwipeEnabled is true, and
                            // that value is read again on each recomposition. The fling behaviour
                            // uses the same pagerState, so a fling settles on a page boundary.
                            HorizontalPager(
                                state = pagerState,
                                modifier = Modifier.fillMaxSize(),
                                beyondViewportPageCount = 1,
                                flingBehavior = PagerDefaults.flingBehavior(
                                    state = pagerState
                                )
                            )
                            { page ->
                                when (page) {
                                    0 -> {
                                        // The message list gets the nested scroll connection, so
                                        // its scroll deltas pass through that connection to the
                                        // parent. It also receives childScrollState as its scroll
                                        // state.
                                        TicketMessagePage(
                                            ticketId,
                                            Modifier
                                                .fillMaxSize()
                                                .nestedScroll(nestedScrollConnection),
                                            childScrollState,
                                            ticketMessageModel = ticketMessageModel,
                                            onMessageDelete = { scope.launch { deleteTicketUpdatesAt(ticketViewModel, ticketMessageModel)(it) } },
                                            onAttachmentDelete = { scope.launch { deleteAttachmentWithRefresh(ticketViewModel, ticketMessageModel)(it) } },
                                            isTicketClosed = ticketViewModel.isTicketClosed.value,
                                            isTicketSnoozed = ticketViewModel.isTicketSnoozed.value
                                        )
                                    }

                                    1 -> {
                                        // Page 1 shows the read-only ticket properties.
                                        TicketPropertiesReadOnlyPage(
                                            navController,
                                            ticketId,
                                            Modifier.nestedScroll(nestedScrollConnection),
                                            childScrollState,
                                            ticketPropertiesViewModel,
                                            isMyOrgTicket
                                        )
                                    }
                                }
                            }
        }
        // Drawn after the column in the Box, so it sits on top at the box's top edge while pinned.
        if (isHeaderSticky) {
            TicketMessageHeader(pagerState, messageCount, onTabChange)
        }
    }
}
