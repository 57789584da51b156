package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel

@Composable
fun TicketListPage(
    navController: NavHostController
) {

    val viewModel: TicketListViewModel = viewModel()
    val uiState = viewModel.ticketLitUiState
    val isMobile = ResponsiveDeviceInfo.isMobile()
    val isRefreshing by viewModel.isRefreshing()
    val refreshState = rememberPullToRefreshState()
    val listState = rememberLazyListState()
    val loadMoreEnabled = viewModel.enableLoadMore
    val screenState = viewModel.screenState
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val showBottomSheet = remember { mutableStateOf(false) }
    // With partial expansion skipped, the sheet opens straight to full height.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val showFilterPopover = remember { mutableStateOf(false) }
    // Resolved here because stringResource can only be called during composition, not inside the
    // LaunchedEffect coroutine.
    val somethingWrongText = stringResource(R.string.somethingWentWrong)
    val viewList = viewModel.getFilterItems()
    // Shows a toast for each UI event sent by the view model
    LaunchedEffect(Unit) {
        // Keyed on Unit, this collection starts once when the page enters composition and is
        // cancelled when it leaves.
        viewModel.uiEvent.collect { event ->
            when (event) {
                is UiEvent.ShowToast -> {
                    // Only a message whose text equals the localized "something went wrong" string
                    // gets the error style; every other toast message is shown as info.
                    val isError = event.message == somethingWrongText
                    if (isError) {
                        showEmojiToast(context, event.message, ToastType.ERROR)
                    } else {
                        showEmojiToast(context, event.message, ToastType.INFO)
                    }
                }

                is UiEvent.NavigateBack -> {
                }
            }
        }
    }
    Scaffold(
        containerColor = BoldDeskTheme.colors.secondaryBackgroundColor,
        topBar = {
        },
        content = { paddingValues ->

        }
    )
}
