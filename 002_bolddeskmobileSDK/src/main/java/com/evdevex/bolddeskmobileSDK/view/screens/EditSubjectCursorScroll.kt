/*
 * The function reads the latest text layout and tests the cursor against the visible height at the
 * current scroll offset. It scrolls only when the cursor falls outside that window.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue

// Scrolls the subject field so that the current selection stays visible.
internal suspend fun scrollToSelectionCursor(
    layoutResult: MutableState<TextLayoutResult?>,
    scrollState: ScrollState,
    value: MutableState<TextFieldValue>,
    height: MutableIntState
) {
    // Until a layout has been measured there are no cursor positions to test, so the call returns
    // without scrolling.
    val result = layoutResult.value ?: return
    val cursorInView = isCursorInView(
        value.value, result,
        height.intValue,
        scrollState.value
    )
    if (!cursorInView) {
        val requiredScroll = calculateRequiredSelectionScroll(
            value.value, result,
            height.intValue, scrollState.value
        )
        // scrollBy applies a relative pixel delta, so a negative amount scrolls back up.
        scrollState.scrollBy(requiredScroll)
    }
}
