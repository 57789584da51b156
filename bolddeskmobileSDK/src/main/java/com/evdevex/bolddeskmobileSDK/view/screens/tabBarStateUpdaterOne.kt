/*
 * Builds an Int callback that forwards each value to updateTabBarState, together with the captured
 * message and properties view models, coroutine scope and child scroll state.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The lambda captures these references when it is created, so a caller holding a new view model or
 * scroll state needs a fresh lambda.
 */
internal fun tabBarStateUpdaterOne(
    ticketMessageModel: TicketMessageListViewModel,
    scope: CoroutineScope,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    childScrollState: ScrollState
): (Int) -> Unit = {
    updateTabBarState(
        ticketMessageModel,
        scope,
        ticketPropertiesViewModel,
        childScrollState,
        it
    )
}
