/*
 * Pointer-input handler that waits for taps and, on each one, resets the animation trigger and
 * then calls the dismiss callback.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class EditSubjectDismissTapHandler(
    private val onDismiss: () -> Unit,
    private val animateTrigger: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onTapDismiss(it) }
        )
    }

    /**
     * The tap position is ignored. The trigger is cleared first, so it already reads false when
     * onDismiss runs.
     */
    private fun onTapDismiss(offset: Offset) {
        animateTrigger.value = false
        onDismiss()
    }
}
