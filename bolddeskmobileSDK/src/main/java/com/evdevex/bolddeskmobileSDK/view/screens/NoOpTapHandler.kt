/*
 * A single shared instance serves every caller, since the handler keeps no state.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Consumes taps without doing anything
internal object NoOpTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { })
    }
}
