/*
 * Each tap is recognized by the tap detector, but the empty onTap changes no state and calls
 * nothing. The handler stays suspended inside detectTapGestures for as long as its pointerInput
 * modifier is attached.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Swallows taps without doing anything
internal object EmptyTapHandler : androidx.compose.ui.input.pointer.PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { }
        )
    }
}
