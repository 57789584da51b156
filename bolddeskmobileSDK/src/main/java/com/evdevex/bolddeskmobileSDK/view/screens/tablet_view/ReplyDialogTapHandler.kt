/*
 * Decides whether a tap on the attached area closes the reply dialog. Non-blank text raises the
 * discard prompt through shared state instead of closing, and a loading state blocks closing. A
 * close calls the callback with false and no status id.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ReplyDialogTapHandler(
    private val onDismissReplyDialog: (Boolean, Int?) -> Unit,
    private val valueState: MutableState<androidx.compose.ui.text.input.TextFieldValue>,
    private val showDiscardDialogState: MutableState<Boolean>,
    private val isLoadingState: MutableState<Boolean>,
) : androidx.compose.ui.input.pointer.PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = {
                // Unsent text asks for confirmation before the dialog is closed
                if (valueState.value.text.trim().isNotEmpty()) {
                    showDiscardDialogState.value = true
                }
                if (!isLoadingState.value && !showDiscardDialogState.value) {
                    onDismissReplyDialog(false, null)
                }
            }
        )
    }
}
