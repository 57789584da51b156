/*
 * Pointer input handler that flips a shared tooltip visibility state on each tap, so one tap shows
 * the tooltip and the next hides it.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TooltipTapHandler(
    private val isTooltipVisibleDelegate: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Runs until the pointer input coroutine is cancelled.
        detectTapGestures {
            isTooltipVisibleDelegate.value = !isTooltipVisibleDelegate.value
        }
    }
}
