/*
 * Shows a ticket search screen: a search bar on top and, below it, a body chosen from the view
 * model's current search state. Text typed into the bar, a clear, a retry or a pull-to-refresh all
 * go back into TicketSearchViewModel, and the screen recomposes from the flows and states it
 * exposes. A one-time effect focuses the search field and then listens for view-model events that
 * show a toast. When results are loaded, reaching the last row asks the view model for the next
 * page, and a footer spinner shows while the view model reports loading.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonSearchAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketSearchViewModel
import kotlinx.coroutines.launch

/**
 * The lint check is suppressed because the item builder further down launches a coroutine straight
 * from composition to request the next page.
 */
@SuppressLint("CoroutineCreationDuringComposition")
@Composable
fun TicketSearchPage(navController: NavHostController)
{
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the query and
    // results survive recomposition and configuration changes.
    val searchViewModel: TicketSearchViewModel = viewModel()
    val focusRequester = remember { FocusRequester() }
    // collectAsState turns these flows into Compose state, so any new emission recomposes the page
    // with the new value.
    val uiState by searchViewModel.uiState.collectAsState()
    // This flag picks the font sizes of the message texts and the padding around the footer
    // spinner.
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val searchQuery by searchViewModel.searchQuery.collectAsState()
    val refreshState = rememberPullToRefreshState()
    val listState = rememberLazyListState()
    // isRefreshing is read through a property delegate rather than collected from a flow, and it
    // drives both the refresh box and its indicator.
    val isRefreshing by searchViewModel.isRefreshing
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val screenState by searchViewModel.screenState.collectAsState()
    // The text is resolved here because stringResource can only be called from composable code,
    // not from inside the LaunchedEffect coroutine where the toast is built.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)
    // Keying on Unit runs this block once for as long as the page stays in composition. Focus is
    // requested before collect because collect suspends for as long as events keep coming, so any
    // code placed after it would not run.
    LaunchedEffect(Unit ) {
        focusRequester.requestFocus()
        searchViewModel.uiEvent.collect { event ->
            when (event) {
                is TicketSearchState.UiEvent.ShowToastOnLoadFailure -> {
                    // When the event carries no message, the generic "something went wrong" text
                    // is shown instead.
                    Toast.makeText(context, (event.errorMessage ?: somethingWrongText), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
    // The focusRequester is passed to the search bar so the earlier requestFocus call has a field
    // to focus. The bar's change callback sends each new query to updateQuery, and its clear
    // callback sends an empty string.
    Scaffold(
        containerColor = BoldDeskTheme.colors.secondaryBackgroundColor,
        topBar = {
            CommonSearchAppBar.GetSearchAppBar(
                stringResource(R.string.searchTicketText),
                searchQuery,
                {query-> searchViewModel.updateQuery(query) },
                {searchViewModel.updateQuery("") },
                focusRequester,
                navController
            )
        }
    )
    { paddingValues ->
        Box(modifier = Modifier.padding(paddingValues).fillMaxSize())
        {
            // The branches are checked in order, and any state not matched here renders an empty
            // body.
            when
            {
                // While a search is loading, a single centered spinner replaces the whole body.
                uiState is TicketSearchState.TicketSearchLoadingState -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
                    }
                }

                // Before any search has run, a centered prompt is shown instead of a list.
                uiState is TicketSearchState.TicketSearchInitialState -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = stringResource(R.string.noSearchTicketsText),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textTertiaryColor,
                                fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                fontWeight = FontWeight.W500
                            )
                        )
                    }
                }

                uiState is TicketSearchState.TicketSearchLoadedState -> {
                    // Retry sends the current query back through updateQuery, the same path that
                    // typing uses.
                    NetworkWrapper(onRetry = { searchViewModel.updateQuery(searchQuery)  }) {
                        // An explicit cast is needed because uiState is a delegated property, and
                        // Kotlin cannot smart-cast those after an is-check.
                        val ticketItems: List<TicketListModel> =
                            (uiState as TicketSearchState.TicketSearchLoadedState).ticketItems
                        val ticketScreenState=
                            (uiState as TicketSearchState.TicketSearchLoadedState).state
                        // enableLoadMore is read from the view model when this block composes. It
                        // is one of the guards on the next-page request below.
                        val enableLoadMore=searchViewModel.enableLoadMore

                        // A pull launches refreshTickets on the composition's coroutine scope. The
                        // indicator appears whenever isRefreshing is true.
                        PullToRefreshBox(
                            isRefreshing = isRefreshing,
                            onRefresh = {  scope.launch { refreshTickets(searchViewModel) }},
                            state = refreshState,
                            indicator = {
                                PullToRefreshDefaults.Indicator(
                                    state = refreshState,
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
                                    state = listState,
                                    verticalArrangement = if (ticketItems.isEmpty()) {
                                        // With no results, the single empty-message item is
                                        // centered vertically in the list.
                                        Arrangement.Center
                                    } else {
                                        Arrangement.Top
                                    }
                                ) {
                                    if (ticketItems.isNotEmpty()) {
                                        items(ticketItems.size) { index ->
                                            val ticket = ticketItems[index]
                                            // isLastItem only controls the bottom padding. For
                                            // example, with 5 tickets, index 4 gets 12dp of bottom
                                            // padding and every other row gets none.
                                            val isLastItem = (index == ticketItems.size - 1)

                                            // The next page is requested only when the last row is
                                            // composed, the loaded state has not reached the end,
                                            // it is not already loading, and load-more is enabled.
                                            // For example, with 20 tickets this runs when index 19
                                            // is composed.
                                            if (index >= ticketItems.size - 1 && !ticketScreenState.endReached && !ticketScreenState.isLoading() && enableLoadMore) {
                                                // loadMoreTickets is a suspending call, so it runs
                                                // on the remembered scope rather than in the
                                                // composable body.
                                                scope.launch {
                                                    loadMoreTickets(
                                                        searchViewModel
                                                    )
                                                }
                                            }
                                            // The first row gets 16dp of top space and later rows
                                            // get 12dp, which keeps a 12dp gap between cards.
                                            Box(modifier = Modifier.padding(
                                                top = if (index == 0) 16.dp else 12.dp,
                                                bottom = if (isLastItem) 12.dp else 0.dp,
                                                ))
                                            {
                                                // Each ticket card is drawn by GetCommonBoxLayout,
                                                // which also receives the context, the device flag
                                                // and the nav controller.
                                                GetCommonBoxLayout(context, ticket, isMobile,navController)

                                            }
                                        }
                                    } else {
                                        // Show empty state, spanning full width
                                        item {
                                            // The empty message is kept 16dp in from both sides so
                                            // longer text wraps before it reaches the screen
                                            // edges.
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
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
                                                        fontWeight = FontWeight.W500
                                                    )
                                                )
                                            }
                                        }
                                    }

                                    // Load More Spinner
                                    item {
                                        // This footer item is always added, after either the rows
                                        // or the empty message. It only shows a spinner when the
                                        // collected screenState reports loading, which is a
                                        // separate source from the state used in the next-page
                                        // check above.
                                        if (screenState.isLoading()) {
                                            Box(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .padding(all = if (isMobile) 8.dp else 20.dp),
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

                else ->
                {
                    // Show nothing or handle other states if needed
                }
            }
        }
    }
}
