/*
 * Links an outer and an inner vertically scrolling ScrollState so one drag can move both. The
 * connection is remembered per pair of states. The scope and callback are captured only when the
 * connection is built. Before the child scrolls, the parent takes scroll-down deltas first, and
 * takes scroll-up deltas once the child is at its top. After the child scrolls, leftover delta
 * goes to the parent.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun rememberNestedScrollConnection(
    parentScrollState: ScrollState,
    childScrollState: ScrollState,
    updateScrollDetails: (Boolean) -> Unit,
    scope: CoroutineScope,
): NestedScrollConnection {
    // Keyed only on the two states, so a new scope or callback is not picked up until either state
    // changes.
    return remember(parentScrollState, childScrollState) {
        createNestedScrollConnection(parentScrollState, childScrollState, scope, updateScrollDetails)
    }
}

// Hands vertical scroll deltas to the parent container while the child cannot take them.
fun createNestedScrollConnection(
    parentScrollState: ScrollState,
    childScrollState: ScrollState,
    scope: CoroutineScope,
    updateScrollDetails: (Boolean) -> Unit,
): NestedScrollConnection {
    return object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val direction = available.y
            if (direction > 0f) {
                val isChildAtTop = childScrollState.value == 0
                // Positive y scrolls toward the top, so the child must reach value 0 before the
                // parent moves.
                if (!isChildAtTop) return Offset.Zero

                val canParentScrollUp = parentScrollState.value > 0
                if (canParentScrollUp) {
                    scope.launch { parentScrollState.scrollBy(-direction) }
                    // The whole delta is claimed at once, although the parent scroll runs later in
                    // the coroutine.
                    return available
                }
            } else if (direction < 0f) {
                // With y = -30 and the parent at 100 of 400, the parent gets scrollBy(30) and the
                // child gets nothing.
                val canParentScrollDown = parentScrollState.value < parentScrollState.maxValue

                // Fires on every such event while the child is at its end, even when the parent
                // also takes the delta.
                if (childScrollState.value == childScrollState.maxValue) {
                    updateScrollDetails(true)
                }

                if (canParentScrollDown) {
                    scope.launch { parentScrollState.scrollBy(-direction) }
                    return available
                }
            }
            return Offset.Zero
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            val direction = available.y
            if (direction != 0f) {
                val isChildAtTop = childScrollState.value == 0

                // Upward leftover is dropped at the child's top. Any other leftover goes to the
                // parent.
                if (direction > 0f && isChildAtTop) return Offset.Zero

                scope.launch { parentScrollState.scrollBy(-direction) }
                return available
            }
            return Offset.Zero
        }
    }
}
