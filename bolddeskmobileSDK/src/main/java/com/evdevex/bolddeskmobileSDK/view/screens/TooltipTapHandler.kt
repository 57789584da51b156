/*
 * Pointer-input handler that detects taps and flips the shared tooltip visibility state on each
 * one, so successive taps alternately show and hide the tooltip.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TooltipTapHandler(
    private val isTooltipVisible: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onTapToggle(it) }
        )
    }

    /**
     * The tap offset is unused; only the toggle matters.
     */
    private fun onTapToggle(offset: Offset) {
        isTooltipVisible.value = !isTooltipVisible.value
    }
}
