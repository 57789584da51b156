/*
 * Pointer-input handler that returns at once, installing no gesture detection, so taps are left
 * unhandled.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal object EditSubjectNoOpTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = Unit
}
