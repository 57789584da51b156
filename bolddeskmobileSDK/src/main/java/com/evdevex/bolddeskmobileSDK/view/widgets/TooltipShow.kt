/*
 * Shows a Material3 tooltip by calling show on its state.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TooltipState

@OptIn(ExperimentalMaterial3Api::class)
suspend fun showTooltip(tooltipState: TooltipState) {
    // show suspends, so call this from a coroutine.
    tooltipState.show()
}
