package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.screens.tablet_view.TicketFilterPopup
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel

/**
 * The BoxScope receiver lets the indicator pin itself to the top centre of the enclosing box.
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
            isSearchIconVisible = true,
            onSearchClick = {
                navController.navigate("search_page")
            },
            content = {
                ticketListPageBody(isMobile, viewModel, showBottomSheet, showFilterPopover)
            },
            onBackClick = {
                // With no previous destination, back leaves the hosting activity
                if (navController.previousBackStackEntry == null) {
                    // A safe cast, so when the context is not a ComponentActivity the back tap
                    // does nothing rather than throwing.
                    val activity = context as? ComponentActivity
                    activity?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    navController.popBackStack()
                }
            },
            showDivider = false
        )

        // Only non-mobile layouts show the filter as a popover above the app bar.
        if (!isMobile && showFilterPopover.value) {
            // isOpen is fixed at true because the popup exists only while showFilterPopover is
            // set; dismissing clears the flag, which removes the popup from composition.
            TicketFilterPopup(
                onDismiss = {
                    showFilterPopover.value = false
                },
                isOpen = true,
                items = viewModel.selectedFilterItems,
                onFilterSelect = viewModel::updateFilterItems,
                onApplyClick = viewModel::resetFilterItems,
            )
        }
    }
}

@Composable
private fun LazyItemScope.ticketListStickyHeader(
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    viewList: ArrayList<DropdownItemModel>,
    index: Int
) {
    // Both branches share the same selection state and update call, so the chosen view item stays
    // the same across phone and tablet layouts.
    if (isMobile) {
        TicketsViewFilterSheetWidget(
            viModeSelectedText = viewModel.selectedViewItem,
            onItemClick = { viewModel.updateViewItem(it) },
            viewList = viewList
        )
    } else {
        TicketViewFilterPopup(
            viModeSelectedText = viewModel.selectedViewItem,
            onItemClick = { viewModel.updateViewItem(it) },
            viewList = viewList
        )
    }
}
