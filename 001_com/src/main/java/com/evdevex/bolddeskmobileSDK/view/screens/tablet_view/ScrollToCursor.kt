package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState

// Scrolls the reply field so that the cursor becomes visible
internal suspend fun scrollToCursor(
    layoutResult: MutableState<androidx.compose.ui.text.TextLayoutResult?>,
    scrollState: androidx.compose.foundation.ScrollState,
    value: MutableState<androidx.compose.ui.text.input.TextFieldValue>,
    height: androidx.compose.runtime.MutableIntState
) {
    // Does nothing until the text has been laid out at least once.
    layoutResult.value?.let { result ->
        if (!com.evdevex.bolddeskmobileSDK.view.screens.isCursorInView(
                value.value,
                result,
                height.intValue,
                scrollState.value
            )
        ) {
            val requiredScroll = com.evdevex.bolddeskmobileSDK.view.screens.calculateRequiredSelectionScroll(
                value.value,
                result,
                height.intValue,
                scrollState.value
            )
            // scrollBy moves relative to the current offset; the amount comes from the field's
            // visible height and current scroll.
            scrollState.scrollBy(requiredScroll)
        }
    }
}
