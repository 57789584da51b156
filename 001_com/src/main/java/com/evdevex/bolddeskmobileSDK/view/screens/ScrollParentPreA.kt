/*
 * Scrolls the parent state by minus delta inside scroll(), suspending until the block finishes.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState

suspend fun scrollParentPreA(parentScrollState: ScrollState, delta: Float){
    parentScrollState.scroll(block = scrollByDeltaPreA(delta))
}
