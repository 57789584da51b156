package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SheetState
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.shimmers.TicketShimmerList
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs inside the pull-to-refresh box's BoxScope, passed in explicitly, and renders the tickets as
 * a lazy list.
 */
@Composable
private fun ticketListContent(
    listState: LazyListState,
    viewList: List<*>?,
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    ticketItems: List<*>?,
    screenStateValues: TicketListScreenState,
    loadMoreEnabled: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState,
    boxScope: BoxScope,
) = with(boxScope) {
    val modifier = Modifier.fillMaxWidth().fillMaxSize()
    // The item-building lambda is remembered and keyed on every value it captures, so LazyColumn
    // receives the same lambda instance across recompositions until one of those inputs changes.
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
            { ticketListItems(viewList, ticketItems, isMobile, viewModel, screenStateValues, loadMoreEnabled, context, navController, screenState, this) }
        }
    LazyColumn(modifier = modifier, state = listState, content = content)
}

@Composable
private fun ticketListBody(
    viewModel: TicketListViewModel,
    uiState: TicketListState,
    paddings: PaddingValues,
    scope: CoroutineScope,
    refreshState: PullToRefreshState,
    isRefreshing: MutableState<Boolean>,
    listState: LazyListState,
    viewList: List<*>?,
    isMobile: Boolean,
    loadMoreEnabled: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState,
) {
    // Keyed on Unit, this starts only when ticketListBody enters composition, not on
    // recomposition. It sits before the state switch, so loading begins while the shimmer is still
    // shown.
    LaunchedEffect(Unit) {
        loadTicketList(viewModel)
    }

    // Loading shows the shimmer and loaded shows the refreshable list. Any other state renders an
    // empty box.
    when (uiState) {
        is TicketListState.TicketListLoadingState -> TicketShimmerList()
        is TicketListState.TicketListLoadedState -> {
            val screenStateValues = uiState.screenState
            val ticketItems = screenStateValues.ticketItems
            val isRefreshingValue = isRefreshing.value
            val modifier = Modifier.padding(paddings)
            val onRefresh =
                remember(scope, viewModel) {
                    {
                        // The refresh runs in the caller's scope, so the callback returns at once
                        // without waiting for it.
                        scope.launch {
                            refreshTickets(viewModel)
                        }
                        // This returns Unit instead of the Job from launch, so the lambda matches
                        // onRefresh's () -> Unit type.
                        Unit
                    }
                }

            // The indicator gets the isRefreshing state object itself, while the box reads its
            // current value.
            PullToRefreshBox(
                isRefreshing = isRefreshingValue,
                onRefresh = onRefresh,
                modifier = modifier,
                state = refreshState,
                indicator = { pullToRefreshIndicator(refreshState, isRefreshing, this) },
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

@Composable
private fun ticketListPageContent(
    viewModel: TicketListViewModel,
    sheetState: SheetState,
    uiState: TicketListState,
    scope: CoroutineScope,
    refreshState: PullToRefreshState,
    isRefreshing: MutableState<Boolean>,
    listState: LazyListState,
    viewList: List<*>?,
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
    // The filter sheet is composed after, and separately from, the network wrapper, and only while
    // showBottomSheet is true.
    if (showBottomSheet.value) {
        // Callbacks are remembered per view model. The unkeyed dismiss lambda keeps the
        // showBottomSheet state it first captured.
        val onApplyCallback = remember(viewModel) { viewModel::onFilterApply }
        FilterPage(
            true,
            remember { { showBottomSheet.value = false } },
            onApplyCallback,
            viewModel.selectedFilterItems,
            remember(viewModel) { viewModel::onFilterSelect },
            sheetState,
        )
    }
}
