/*
 * Renders the body of a ticket details screen in Compose. On layouts that are not mobile it first
 * draws a row with a reply button and a close-ticket button, both enabled only while isConnected
 * is true. The reply button sets the shared showReplyDialog state and the close button sets
 * showCloseTicketDialog, so any dialog is driven by whatever reads those flags. Below the buttons,
 * a horizontal pager shows the ticket's message list on page 0 and a fixed-height empty box on
 * page 1.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.utils.FilledButtonWithIcon
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.serialization.ExperimentalSerializationApi

/**
 * Most parameters are MutableState or MutableIntState holders shared with the caller, so a write
 * made here, such as setting showReplyDialog, is seen by the caller and recomposes every place
 * that reads that state.
 */
@OptIn(ExperimentalSerializationApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun TicketDetailsPage(
    isMobile: Boolean,
    dontShowBottomBar: Boolean,
    clearBoolean: () -> Unit,
    ticketId: Int,
    currentTime: Long,
    navController: NavHostController,
    ticketMessageModel: TicketMessageListViewModel,

    isFromNotification: Boolean,
    isPagerSwipeEnabled: MutableState<Boolean>,
    composeUserToken: MutableState<String>,
    onEditClicked: () -> Unit,
    ticketTypeSelectedValue: String,
    statusSelectedIndex: MutableIntState,
    issueTypeSelectedValue: String,
    issueSubTypeSelectedValue: String,

    selectedAssignedTeamCode: MutableIntState,
    selectedDepartmentCode: MutableIntState,
    selectedAssignedAgentCode: MutableIntState,
    loadingEdit: MutableState<Boolean>,
    showCloseTicketErrorDialog: MutableState<Boolean>,
    loadingClose: MutableState<Boolean>,
    ticketCustomFieldResponse: MutableState<String>,
    activity: Activity,
    ticketDetailsViewModel: TicketDetailsViewModel,
    showReplyDialog: MutableState<Boolean>,

    tags: MutableList<String>,
    previousPageTitle : MutableState<String>,
    setShouldResetLastSelectedTabIndex: () -> Unit,
    onTabIndexChange : (Int) -> Unit
) {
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
                                            "\ue86f",
                                            {
                                                // This only sets the flag to true, and it stays true
                                                // until something else resets it.
                                                showReplyDialog.value = true
                                            },
                                            Modifier.weight(weight = 1f, fill = false),
                                            isConnected,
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
                                            text = stringResource(id = R.string.closeTicket),
                                            onClick = {
                                                showCloseTicketDialog = true
                                            },
                                            modifier = Modifier.weight(1f, false),
                                            enabled = isConnected,
                                            height = 32.dp,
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
                                userScrollEnabled = isPagerSwipeEnabled.value,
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
                                            ticketMessageModel = ticketMessageModel
                                        )
                                    }

                                    1 -> {
                                        // Page 1 is a full-width box, 400.dp tall, with no
                                        // content. A page index other than 0 or 1 matches no
                                        // branch and renders nothing.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(400.dp)

                                        ) {
                                        }
                                    }
                                }
                            }
}
