/*
 * Supplies a pointer-input handler whose tap detector has an empty onTap, so taps reaching it
 * trigger nothing.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

// Consumes taps without doing anything with them
internal val articleViewPageTapHandler: PointerInputEventHandler = PointerInputEventHandler {
    detectTapGestures(
        onTap = {
        },
    )
}
