/*
 * Builds the ticket search screen: a search app bar on top and, below it, a body chosen by the
 * search state that the TicketSearchViewModel exposes. Text typed in the bar goes to the view
 * model through updateQuery, and the view model's state flows are collected here so the screen
 * recomposes as results arrive. The body shows a spinner while loading, a prompt before any
 * search, and otherwise a pull-to-refresh list. The list asks for the next page when its last row
 * is composed and shows a footer spinner while more rows load. Tapping a row opens the ticket
 * details route, and SearchLayout draws the contents of each row.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonSearchAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchViewModel
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * The lint rule is suppressed because the load-more trigger inside the list items launches a
 * coroutine straight from composition rather than from an effect.
 */
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun TicketSearchPage(
    navController: NavHostController
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the query and
    // results survive recomposition and configuration changes.
    val searchViewModel: TicketSearchViewModel = viewModel()
    val focusRequester = remember { FocusRequester() }
    val searchUiState by searchViewModel.uiState.collectAsState()
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val searchQuery by searchViewModel.searchQuery.collectAsState()
    val pullToRefreshState = rememberPullToRefreshState()
    val ticketListState = rememberLazyListState()
    // Read through property delegation rather than collectAsState, so the view model exposes this
    // value as a delegatable state object instead of a flow.
    val isRefreshing by searchViewModel.isRefreshing
    val context = LocalContext.current
    val appCoroutine = rememberCoroutineScope()
    val screenState by searchViewModel.screenState.collectAsState()
    // Resolved here because stringResource is composable and cannot be called inside the
    // LaunchedEffect coroutine that needs this text.
    val tempText = stringResource(R.string.somethingWentWrong)

    // The Unit key makes this run once when the screen enters composition. By then the
    // FocusRequester is attached to the app bar field, so requestFocus can succeed. collect then
    // suspends for as long as the screen stays composed and is cancelled when it leaves.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        searchViewModel.uiEvent.collect(TicketSearchEventCollector(context, tempText))
    }

    Scaffold(
        modifier = Modifier,
        containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
        topBar = {
            CommonSearchAppBar.GetSearchAppBar(
                stringResource(R.string.searchTicketText),
                value = searchQuery,
                onValueChange = {
                    searchViewModel.updateQuery(it)
                },
                onClearCallback = { searchViewModel.updateQuery(TextFieldValue("")) },
                focusNode = focusRequester, navController = navController
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
        ) {
            // searchUiState is a delegated property, so Kotlin cannot smart-cast it inside these
            // branches; the loaded branch therefore casts it explicitly.
            when (searchUiState) {
                is TicketSearchState.TicketSearchLoadingState -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
                    }
                }
                is TicketSearchState.TicketSearchInitialState -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.noSearchTicketsText),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textTertiaryColor,
                                fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                fontWeight = FontWeight(500)
                            )
                        )
                    }
                }
                is TicketSearchState.TicketSearchLoadedState -> {
                    // The retry callback sends the current query back to updateQuery, which
                    // re-runs the search with unchanged text.
                    NetworkWrapper(
                        retryCallback = { searchViewModel.updateQuery(searchQuery) }
                    ) {
                        val ticketItems = (searchUiState as TicketSearchState.TicketSearchLoadedState).ticketItems
                        val state = (searchUiState as TicketSearchState.TicketSearchLoadedState).state
                        val enableLoadMore = searchViewModel.enableLoadMore
                        PullToRefreshBox(
                            isRefreshing = isRefreshing,
                            onRefresh = {
                                appCoroutine.launch {
                                    // TicketSearchRefreshAction returns something callable, and it
                                    // is invoked inside the remembered scope so the refresh lives
                                    // as long as this screen rather than one composition pass.
                                    TicketSearchRefreshAction(searchViewModel)()
                                }
                            },
                            state = pullToRefreshState,
                            indicator = {
                                PullToRefreshDefaults.Indicator(
                                    state = pullToRefreshState,
                                    isRefreshing = isRefreshing,
                                    modifier = Modifier.align(Alignment.TopCenter),
                                    containerColor = BoldDeskTheme.colors.backgroundColor,
                                    color = BoldDeskTheme.colors.accentColor
                                )
                            },
                        ) {
                            LazyColumn(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .fillMaxSize(),
                                state = ticketListState,
                                verticalArrangement = if (ticketItems.isEmpty()) Arrangement.Center else Arrangement.Top
                            ) {
                                if (ticketItems.isNotEmpty()) {
                                    items(ticketItems.size) { index ->
                                        val item = ticketItems[index]
                                        // Request the next page once the last ticket is composed
                                        if (index >= ticketItems.size - 1 && !state.endReached && !state.isLoading && enableLoadMore) {
                                            appCoroutine.launch { TicketSearchLoadMoreAction(searchViewModel)() }
                                        }
                                        // The theme colour is captured during composition, because
                                        // the drawBehind lambda runs in the draw phase, where
                                        // composable reads are not possible.
                                        val borderColor = BoldDeskTheme.colors.buttonSecondaryColor
                                        Box(
                                            modifier = Modifier
                                                .clickable(onClick = {
                                                    navController.navigate("ticket_details/${item.ticketId ?: item.id}/${false}/${false}/${true}")
                                                })
                                                .drawBehind {
                                                    // The line's y position is offset by half the stroke
                                                    // so the whole divider stays inside the row's
                                                    // bounds. At density 2, 0.5dp is 1px, so the line is
                                                    // drawn at height − 0.5.
                                                    val strokeWidth = 0.5.dp.toPx()
                                                    drawLine(
                                                        color = borderColor,
                                                        start = Offset(0f, size.height - strokeWidth / 2),
                                                        end = Offset(size.width, size.height - strokeWidth / 2),
                                                        strokeWidth = strokeWidth
                                                    )
                                                }
                                                .padding(top = 14.dp, bottom = 14.dp)
                                        ) {
                                            SearchLayout(context, item, isMobile)
                                        }
                                    }
                                } else {
                                    // The empty-result message is a list item rather than a
                                    // sibling of the list, so pull-to-refresh still works when
                                    // nothing matched.
                                    item {
                                        Box(
                                            modifier = Modifier.fillMaxWidth()
                                                .fillMaxHeight()
                                                .padding(start = 16.dp, end = 16.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Text(
                                                text = stringResource(R.string.noTicketFoundText),
                                                textAlign = TextAlign.Center,
                                                style = MaterialTheme.typography.labelSmall.copy(
                                                    color = BoldDeskTheme.colors.textTertiaryColor,
                                                    fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                                    fontWeight = FontWeight(500)
                                                )
                                            )
                                        }
                                    }
                                }
                                // This footer item is always present but only draws a spinner
                                // while screenState reports a load. It appears below the last row
                                // while the next page is being fetched.
                                item {
                                    if (screenState.isLoading) {
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .padding(if (isMobile) 8.dp else 20.dp),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lays out one search result: a circular ticket icon beside a column holding the title and a meta
 * line with the ticket number and a date.
 */
@Composable
fun SearchLayout(context: Context, ticket: TicketListModel, isMobile: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isMobile) 12.dp else 20.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // The 36dp circle is clipped before the background is applied, so both the border and
            // the fill follow CircleShape.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(shape = CircleShape)
                    .border(0.5.dp, BoldDeskTheme.colors.buttonSecondaryColor, CircleShape)
                    .background(BoldDeskTheme.colors.secondaryBackgroundColor),
                contentAlignment = Alignment.Center
            ) {
                CommonWidgets.CustomIcon(
                    data = CustomIcons.TICKET,
                    size = 20,
                    color = BoldDeskTheme.colors.iconPrimaryColor
                )
            }
            Spacer(modifier = Modifier.size(10.dp))
            // The column fills whatever width remains after the icon and the 10dp spacer, which
            // lets the one-line title ellipsize instead of overflowing.
            Column(Modifier.fillMaxWidth()) {
                Text(
                    text = ticket.title ?: "--",
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontSize = FontSize.medium,
                        fontWeight = if (isMobile) FontWeight.W600 else FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    )
                )
                Spacer(modifier = Modifier.size(4.dp))
                Row(verticalAlignment = Alignment.Top) {
                    // The ticket number is the only weighted child in this row, so it is measured
                    // after the divider and the date and receives the width they leave. Because
                    // fill is false, it can be narrower than that width, and it is the part that
                    // ellipsizes when space runs short.
                    Text(
                        modifier = Modifier.weight(0.5f, false),
                        text = "#${ticket.ticketId}",
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = BoldDeskTheme.colors.textTertiaryColor,
                            fontSize = FontSize.small,
                            fontWeight = FontWeight(500),
                            lineHeight = LineHeight.heightXS
                        )
                    )
                    // A 1dp by 14dp vertical rule separates the ticket number from the date,
                    // centred vertically regardless of text heights.
                    Box(
                        modifier = Modifier
                            .padding(start = 6.dp, end = 6.dp)
                            .width(1.dp)
                            .height(14.dp)
                            .align(Alignment.CenterVertically)
                            .background(BoldDeskTheme.colors.buttonSecondaryColor)
                    )
                    Text(
                        text = StringToDateTime.parseString(context, ticket.createdOn ?: ticket.lastRepliedOn ?: ""),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = BoldDeskTheme.colors.textTertiaryColor,
                            fontSize = FontSize.small,
                            fontWeight = if (isMobile) FontWeight.W400 else FontWeight.W500,
                            lineHeight = LineHeight.heightXS
                        )
                    )
                }
            }
        }
    }
}
