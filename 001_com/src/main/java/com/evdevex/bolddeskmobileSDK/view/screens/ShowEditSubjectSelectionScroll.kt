package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Keeps the selected text visible by scrolling only when the caret is outside the
 * currently visible bounds of the edit-subject field.
 */
internal suspend fun showEditSubjectSelectionScroll(
    layoutResult: MutableState<TextLayoutResult?>,
    scrollState: ScrollState,
    value: MutableState<TextFieldValue>,
    height: MutableIntState
) {
    // There are no line bounds to measure before the first text layout, so nothing scrolls.
    val textLayoutResult = layoutResult.value ?: return
    val isCursorInView = isCursorInView(
        value.value,
        textLayoutResult,
        height.intValue,
        scrollState.value
    )
    // Scrolling only when the caret is hidden leaves the user's own scroll position alone
    // otherwise.
    if (!isCursorInView) {
        val scrollPx = calculateRequiredSelectionScroll(
            value.value,
            textLayoutResult,
            height.intValue,
            scrollState.value
        )
        // The scroll is relative and is added to the current scrollState.value.
        scrollState.scrollBy(scrollPx)
    }
}
