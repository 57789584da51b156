/*
 * Removes one attachment from the reply view model on each tap. The index is captured when the
 * handler is built and is passed unchanged to removeAttachment every time.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal class RemoveAttachmentTapHandler(
    private val replyViewModel: com.evdevex.bolddeskmobileSDK.viewmodel.TicketReplyViewModel,
    private val index: Int,
) : androidx.compose.ui.input.pointer.PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { replyViewModel.removeAttachment(index) }
        )
    }
}
