/*
 * Runs the negated-delta block through the parent ScrollState's scroll(), suspending until it
 * completes.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState

suspend fun scrollParentPreB(parentScrollState: ScrollState, delta: Float){
    parentScrollState.scroll(block = scrollByDeltaPreB(delta))
}
