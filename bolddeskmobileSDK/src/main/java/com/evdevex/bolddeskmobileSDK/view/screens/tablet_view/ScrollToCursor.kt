/*
 * Reads the text layout, the field's visible height and the current scroll offset. Only when the
 * cursor lies outside that visible window does it scroll, by the amount the shared helper
 * computes. All inputs are shared state read at call time, so layout and height must already be
 * measured.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import com.evdevex.bolddeskmobileSDK.view.screens.calculateRequiredSelectionScroll
import com.evdevex.bolddeskmobileSDK.view.screens.isCursorInView

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState

// Scrolls the reply field so that the cursor becomes visible
internal suspend fun scrollToCursor(
    layoutResult: MutableState<androidx.compose.ui.text.TextLayoutResult?>,
    scrollState: androidx.compose.foundation.ScrollState,
    value: MutableState<androidx.compose.ui.text.input.TextFieldValue>,
    height: androidx.compose.runtime.MutableIntState
) {
    // With no layout result yet, there is nothing to measure, so the call returns without
    // scrolling.
    layoutResult.value?.let { result ->
        if (!value.value.isCursorInView(
                result,
                height.intValue.toFloat(),
                scrollState.value.toFloat()
            )
        ) {
            val requiredScroll = value.value.calculateRequiredSelectionScroll(
                result,
                height.intValue.toFloat(),
                scrollState.value.toFloat()
            )
            // scrollBy applies the computed amount as a delta from the current offset, not as an
            // absolute position.
            scrollState.scrollBy(requiredScroll)
        }
    }
}
