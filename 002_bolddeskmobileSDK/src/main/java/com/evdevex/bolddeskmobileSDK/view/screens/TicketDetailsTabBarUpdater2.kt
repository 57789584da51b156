/*
 * Returns an index callback that, like TicketDetailsTabBarUpdater1, passes its captured view
 * model, scope and scroll state plus the index to updateTabBarState.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The three arguments are captured once, when the lambda is built, so every later call reuses
 * those same objects.
 */
internal fun TicketDetailsTabBarUpdater2(
    ticketMessageModel: TicketMessageListViewModel,
    scope: CoroutineScope,
    childScrollState: ScrollState
): (Int) -> Unit = { index ->
    updateTabBarState(ticketMessageModel, scope, childScrollState, index)
}
