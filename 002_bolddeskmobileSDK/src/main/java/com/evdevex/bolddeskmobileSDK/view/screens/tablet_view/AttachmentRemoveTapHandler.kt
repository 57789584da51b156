/*
 * Removes the attachment at a fixed index through the reply view model whenever the element this
 * handler is attached to is tapped.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyViewModel

/**
 * Remove the file from attached files
 */
class AttachmentRemoveTapHandler(
    private val replyViewModel: TicketReplyViewModel,
    private val index: Int
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The index is captured at construction, so it must still match the file's position when
        // the tap arrives.
        detectTapGestures(onTap = {
            replyViewModel.removeAttachment(index)
        })
    }
}
