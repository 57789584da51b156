/*
 * A pointer input handler that flips a shared Boolean on every tap, so each tap hides a visible
 * tooltip or shows a hidden one.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class TooltipTapHandler(
    private val isTooltipVisible: MutableState<Boolean>
): PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { isTooltipVisible.value = !isTooltipVisible.value })
    }
}
