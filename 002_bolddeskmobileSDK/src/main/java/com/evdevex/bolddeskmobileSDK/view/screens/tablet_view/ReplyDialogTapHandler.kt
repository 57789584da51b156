/*
 * Decides what a tap does to the reply dialog by reading and writing shared Compose states for the
 * draft text, the discard prompt and the loading flag.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.input.TextFieldValue

class ReplyDialogTapHandler(
    private val onDismissReplyDialog: (Boolean) -> Unit,
    private val valueState: MutableState<TextFieldValue>,
    private val showDiscardDialogState: MutableState<Boolean>,
    private val isLoadingState: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A draft that is not blank after trimming raises the discard prompt, which then blocks
        // the dismiss check. A whitespace-only draft counts as empty, so the dialog closes with
        // false unless loading is in progress or a prompt is already showing.
        detectTapGestures(onTap = {
            var showDiscardDialog by showDiscardDialogState
            var isLoading by isLoadingState
            if (valueState.value.text.trim().isNotEmpty()) showDiscardDialog = true
            if (!isLoading && !showDiscardDialog) onDismissReplyDialog(false)
        })
    }
}
