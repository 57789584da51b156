/*
 * Scrolls the parent by minus delta inside scroll(), which suspends until the scroll completes.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState

suspend fun scrollParentByDelta(parentScrollState: ScrollState, delta: Float) {
    parentScrollState.scroll(block = scrollByDelta(delta))
}
