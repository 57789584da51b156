/*
 * A pointer input handler for the edit-subject dialog: any tap in the area it is attached to ends
 * the animation and asks the caller to dismiss.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class EditSubjectDialogTapHandler(
    private val onDismiss: () -> Unit,
    private val animateTrigger: MutableState<Boolean>
): PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The flag is cleared before the callback runs, so onDismiss already sees animateTrigger
        // as false.
        detectTapGestures(onTap = {
            animateTrigger.value = false
            onDismiss()
        })
    }
}
