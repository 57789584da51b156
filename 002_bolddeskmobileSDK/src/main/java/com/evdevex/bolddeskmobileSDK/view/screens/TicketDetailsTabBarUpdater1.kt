/*
 * Builds a tab-selection callback that forwards each index it receives, along with the captured
 * view model, coroutine scope and child scroll state, to updateTabBarState.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.coroutines.CoroutineScope

internal fun TicketDetailsTabBarUpdater1(ticketMessageModel: TicketMessageListViewModel, scope: CoroutineScope, childScrollState: ScrollState): (Int) -> Unit = { index ->
    updateTabBarState(ticketMessageModel, scope, childScrollState, index)
}
