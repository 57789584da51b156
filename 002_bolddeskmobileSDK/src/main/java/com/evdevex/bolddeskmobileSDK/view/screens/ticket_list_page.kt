/*
 * Renders a ticket list screen that reads its state from TicketListViewModel and shows shimmer
 * placeholders while loading, then a pull-to-refresh list of ticket cards once tickets have
 * loaded. The view model is the single source of tickets, filters, refresh and paging flags, and
 * the page only switches on its state and calls back into it for loading, refreshing and filter
 * changes. Paging happens during list composition: drawing the last card asks the view model for
 * more items unless the end is reached or a load is running. Filters open as a bottom sheet on
 * phones and as a popup on tablets, each driven by a local flag. GetCommonBoxLayout draws one
 * ticket card and navigates to that ticket's details on tap.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.shimmers.TicketShimmerList
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.screens.tablet_view.TicketFilterPopup
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel
import kotlinx.coroutines.launch

@Composable
fun TicketListPage(navController: NavHostController) {

    // viewModel() returns the same instance across recompositions for this owner, so the state,
    // filters and paging flags below all come from one shared object.
    val ticketListVm: TicketListViewModel = viewModel()
    val ticketListState = ticketListVm.ticketLitUiState
    // This one flag picks layout and filter UI throughout the file: bottom sheet, 16.dp first-item
    // padding and a dotted separator on phones; popup, 24.dp padding and a solid divider on
    // tablets.
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val isRefreshing by ticketListVm.isRefreshing
    val pullToRefreshState = rememberPullToRefreshState()
    val ticketLazyColumnScrollState = rememberLazyListState()
    // Kept as the state object and read through .value inside the item builder, so each row checks
    // the current flag when it composes.
    val isLoadMoreEnabled = ticketListVm.enableLoadMore
    val ticketListScreenState = ticketListVm.screenState
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Two separate flags hold filter visibility: showFilterBottomSheet is used on phones and
    // showFilterPopOver on tablets, and each is cleared only by its own close callback.
    var showFilterBottomSheet by remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showFilterPopOver by remember { mutableStateOf(value = false) }

    // The message is resolved here in composition because stringResource cannot be called inside
    // the coroutine that collects events.
    val genericErrorMessage = stringResource(R.string.somethingWentWrong)

    // Keyed on Unit, so the collector starts once when the page enters composition and stays
    // active until the page leaves it, and events are not collected twice on recomposition.
    LaunchedEffect(Unit) {
        ticketListVm.uiEvent.collect(TicketListPageUiEventCollector(context, genericErrorMessage))
    }

    // Built as a composable lambda so CommonAppBar can place it as its right-hand widget, while
    // the click and the red dot still read this page's state.
    val getFilterIcon = @Composable {

        Box {
            IconButton (
                onClick = {
                    if (isMobile)
                        showFilterBottomSheet = true
                    else showFilterPopOver = true
                },
                modifier = Modifier.size(36.dp),
                content = {
                    filterIconLambda()
                }
            )

            // Red dot marks that filters are applied
            if (ticketListVm.selectedFilterItems.isNotEmpty())
                // The dot is offset 6.dp inward from the top-right corner of the 36.dp button, so
                // it sits on the icon rather than outside the Box.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .offset(x=(-6).dp, y=6.dp)
                        .background(Color.Red, shape = CircleShape)
                        .align(Alignment.TopEnd)
                )
        }
    }

    Scaffold(
        topBar = {

            Box {
                // The lambda passed after the title opens the search route, and backButtonClicked
                // decides whether leaving goes through the nav graph or through the activity.
                CommonAppBar(
                    stringResource(R.string.allTicketsText),
                    {navController.navigate("search_page")},
                    isSearchFieldNeeded = true,
                    rightWidget = getFilterIcon,
                    backButtonClicked = {

                        if (navController.previousBackStackEntry == null) {
                            // With no previous back-stack entry this page is the graph's root, so
                            // popping would leave nothing to show; back is handed to the
                            // activity's dispatcher instead. The safe cast gives null for a
                            // context that is not a ComponentActivity, and then the call does
                            // nothing.
                            val activity = (context as? ComponentActivity)
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        } else {
                            navController.popBackStack()
                        }
                    }
                )

                // It is composed in the top-bar Box so the popup is anchored near the filter icon,
                // and only on tablets; phones use FilterPage at the end of the content.
                if (!isMobile && showFilterPopOver)
                    TicketFilterPopup(
                        { showFilterPopOver = false },
                        isFilterOptionNeeded = true,
                        selectedFilterItems = ticketListVm.selectedFilterItems,
                        ticketListVm::filterToggler,
                        ticketListVm::surfaces
                    )
            }
        },
        containerColor = BoldDeskTheme.colors.secondaryBackgroundColor
    ) { paddingValues ->

        NetworkWrapper {
            // Runs the first load when the network wrapper's content enters composition, and runs
            // again only if that content leaves and later comes back.
            LaunchedEffect(Unit) {
                ticketListVm.loadTicketItems()
            }

            when (ticketListState) {

                is TicketListState.TicketListLoadingState -> {
                    TicketShimmerList()
                }

                is TicketListState.TicketListLoadedState -> {
                    // The loaded state carries its own screen state, and its items, endReached and
                    // isLoading drive paging. The footer spinner below reads the view model's
                    // screenState instead.
                    val ticketScreenState = (ticketListState as TicketListState.TicketListLoadedState).screenState
                    val items = ticketScreenState.ticketItems

                    // The coroutine from rememberCoroutineScope is tied to this page, so an
                    // unfinished refresh is cancelled when the page leaves composition;
                    // isRefreshing from the view model controls the indicator.
                    PullToRefreshBox(
                        isRefreshing,
                        onRefresh = {
                            coroutineScope.launch {
                                ticketListVm.refresh()
                            }
                        },

                        modifier = Modifier.padding(paddingValues),
                        state = pullToRefreshState,
                        indicator = {

                            PullToRefreshDefaults.Indicator(
                                state = pullToRefreshState,
                                isRefreshing = isRefreshing,
                                modifier = Modifier.align(Alignment.TopCenter),
                                containerColor = BoldDeskTheme.colors.backgroundColor,
                                color = BoldDeskTheme.colors.accentColor
                            )
                        }
                    ) {


                        // When there are no tickets, Center places the single empty-state item in
                        // the middle of the screen rather than at the top.
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth().fillMaxSize(),
                            state = ticketLazyColumnScrollState,

                            verticalArrangement = if (items.isEmpty()) Arrangement.Center else Arrangement.Top,

                            ) {
                            if (items.isNotEmpty()) {

                                items(
                                    count = items.size
                                ) { index: Int ->

                                    val item = items[index]
                                    val isLast = index == items.size - 1
                                    // Example: with 20 items, composing index 19 triggers a load
                                    // only while endReached, isLoading and a disabled load-more
                                    // are all absent. Because this runs during composition, each
                                    // recomposition of the last row repeats the check, and
                                    // isLoading is what keeps it from asking again.
                                    val triggerLoadMore =
                                        index >= items.size - 1 &&
                                                !ticketScreenState.endReached &&
                                                !ticketScreenState.isLoading
                                                && isLoadMoreEnabled.value
                                    if (triggerLoadMore) {
                                        ticketListVm.loadTicketItems()
                                    }
                                    // Top padding = 16.dp (24.dp on tablets) for the first item, 12.dp for others
                                    val topPadding = when {
                                        // Example: the first card gets 16.dp above it on a phone
                                        // and 24.dp on a tablet, and every later card gets 12.dp,
                                        // which spaces the cards without a separate divider.
                                        index == 0 -> if (isMobile) 16.dp else 24.dp
                                        else -> 12.dp
                                    }
                                    // Bottom padding = 12.dp if last item, 0.dp if not
                                    val bottomPadding = if (isLast) 12.dp else 0.dp

                                    Box (
                                        modifier = Modifier.padding(
                                            top = topPadding,
                                            bottom = bottomPadding)
                                    ) {

                                        GetCommonBoxLayout(
                                            context,
                                            item,
                                            isMobile,
                                            navController,
                                        )
                                    }
                                }
                            } else {
                                // Shown in place of cards when the loaded list is empty; the
                                // footer item below is still added after it.
                                item {
                                    emptyTicketListItem()
                                }
                            }

                            // Loading indicator shown as the last item while more tickets load
                            item {
                                // The footer item is always added, but its content appears only
                                // while loading, so no empty space is left at the end of the list
                                // when idle.
                                if (ticketListScreenState.isLoading) {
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
                    }
                }
                else -> {
                    // Any state other than loading or loaded shows an empty box, so the content
                    // area stays blank.
                    Box (
                        modifier = Modifier
                    ) {

                    }

                }
            }
        }

        if (showFilterBottomSheet)
            // showBottomSheet is passed as true because the surrounding if already decides whether
            // the sheet exists; onClose clears the flag and removes the sheet from composition.
            FilterPage(
                showBottomSheet = true,
                onClose = { showFilterBottomSheet = false },
                onSubmit = ticketListVm::surfaces,
                selectedFilterItems = ticketListVm.selectedFilterItems,
                onSelect = ticketListVm::filterToggler,
                sheetState = sheetState
            )
    }
}

/**
 * Draws one ticket as a card with three rows: the title, then the ticket number beside the status,
 * then the requester and created date under a separator. The horizontal padding of 12.dp on phones
 * and 20.dp on tablets is applied outside the card, so the card width follows the device type.
 */
@Composable
fun GetCommonBoxLayout(context: Context, ticket: TicketListModel, isMobile: Boolean, navController: NavHostController) {

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isMobile) 12.dp else 20.dp)
            .clickable {
                // The route uses ticketId and falls back to id when it is null, matching the
                // number shown on the card.
                navController.navigate("ticket_details/${ticket.ticketId ?: ticket.id}")
            },
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = BoldDeskTheme.colors.primaryBackgroundColor),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.8.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(BoldDeskTheme.colors.primaryBackgroundColor)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {


            // A null title becomes an empty Text, and long titles are cut with an ellipsis after
            // five lines.
            val title = ticket.title ?: ""
            Text(text = title,
                style = MaterialTheme.typography.bodyLarge.copy(
                    BoldDeskTheme.colors.textPrimaryColor,
                    fontWeight = FontWeight.W600,
                    lineHeight = LineHeight.heightMD
                ),
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )

            // On phones the number and status sit together at the start; on tablets SpaceBetween
            // pushes the status to the far edge.
            Row (
                modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement =
                    if (isMobile) Arrangement.Start
                    else Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {

                // When ticketId is null the card shows id, so the number text always has a value.
                val ticketId = ticket.ticketId ?: ticket.id
                // With fill = false the weights only cap the width: the number may take up to .5
                // and the status up to .85 parts of the leftover space, and each shrinks to its
                // text when the text is shorter.
                Text (
                    text = "#$ticketId",
                    modifier =
                        Modifier.weight(weight = .5f, false),
                    style = MaterialTheme.typography.labelSmall.copy(
                        BoldDeskTheme.colors.textSecondaryColor,
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Spacer(Modifier.size(10.dp))

                val status = ticket.status?.description ?: ""
                val colorString = ticket.status?.backgroundColor
                // The colour parsed from status.backgroundColor is used as the status text colour,
                // not as a background; with no colour string the accent colour is used.
                val statusBackgroundColor = if (colorString != null)
                    Color(android.graphics.Color.parseColor(colorString))
                else BoldDeskTheme.colors.accentColor

                Text (
                    text = status,
                    modifier = Modifier.weight(weight = .85f, fill = false),
                    style =
                        MaterialTheme.typography.labelSmall.copy(statusBackgroundColor,
                            fontSize = FontSize.small,
                            fontWeight = FontWeight.W500,
                            lineHeight = LineHeight.heightXS
                        ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            Spacer(Modifier.size(10.dp))

            // Phones get a dashed line from CommonWidgets.DottedBorder, with 4-unit dashes and
            // 14-unit gaps; tablets get a solid 0.85.dp divider in the theme divider colour.
            if (isMobile) {
                CommonWidgets.DottedBorder(
                    Modifier.fillMaxWidth(),
                    BoldDeskTheme.colors.buttonSecondaryColor,
                    dashLength = 4f,
                    gapLength = 14f,
                    strokeWidth = 20f
                )
            }
            else
                HorizontalDivider(
                    modifier = Modifier.fillMaxWidth(),
                    thickness = 0.85.dp,
                    color = BoldDeskTheme.colors.dividerColor)

            Spacer(Modifier.size(12.dp))

            Row (
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {

                // The avatar text is a fixed string, so it does not change with the requester
                // shown beside it.
                CommonWidgets.GetCircleAvatar(
                    "OR",
                    BoldDeskTheme.colors.accentColor
                )

                Spacer(Modifier.size(10.dp))

                Column (
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Falls back to a fixed name when requestedBy or its name is null, so this
                    // line is never blank.
                    val requestorName = ticket.requestedBy?.name ?: "Oscar Ramos"
                    Text (
                        text = requestorName,
                        style =
                            MaterialTheme.typography.labelSmall.copy(BoldDeskTheme.colors.textTertiaryColor,
                                fontSize = FontSize.small,
                                fontWeight = if (isMobile) FontWeight.W600 else FontWeight.W500,
                                lineHeight = LineHeight.heightXS
                            ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )

                    val createdOn = ticket.createdOn ?: ""
                    // A null createdOn is passed as an empty string, so StringToDateTime always
                    // gets a non-null input along with the context it needs for formatting.
                    val createdOnDate = StringToDateTime.parseString(context, createdOn, true)
                    Spacer(Modifier.size(2.dp))
                    Text (
                        text = createdOnDate,
                        style =
                            MaterialTheme.typography.labelSmall.copy(BoldDeskTheme.colors.textTertiaryColor,
                                fontSize = FontSize.small,
                                fontWeight = if (isMobile) FontWeight.W400 else FontWeight.W500,
                                lineHeight = LineHeight.heightXS
                            ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }

            }

        }
    }
}
