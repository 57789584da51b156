/*
 * Three private helpers support a subject-editing dialog. The content helper renders a controlled
 * text field and writes its text, text layout and measured outline height back into holders owned
 * by the caller. The selection effect reads those same holders to scroll the cursor into view, so
 * it can only place the cursor correctly once the field has reported a layout and a height. The
 * border helper is a plain draw routine for a DrawScope.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.ReplyTextField
import kotlinx.coroutines.CoroutineScope

// Subject text field shown inside the edit-subject dialog
@Composable
internal fun buildReplyTextField(
    scrollState: ScrollState,
    coroutineScope: CoroutineScope,
    focusRequester: FocusRequester,
    isMobile: Boolean,
    value: MutableState<TextFieldValue>,
    layoutResult: MutableState<TextLayoutResult?>,
    height: MutableIntState
) {
    // On mobile the field is a fifth of the screen height (an 800dp screen gives 160dp); otherwise
    // it takes the full screen height.
    val editmodifier = if (isMobile) Modifier
        .fillMaxWidth()
        .height(LocalConfiguration.current.screenHeightDp.dp * 0.2f)
    else Modifier
        .fillMaxWidth()
        .height(LocalConfiguration.current.screenHeightDp.dp)
    // Every edit, layout pass and outline height change goes back into the shared holders, which
    // the selection effect depends on.
    ReplyTextField(
        isEnabled = true,
        modifier = editmodifier,
        value = value.value,
        onValueChange = { newValue ->
            value.value = newValue
        },
        scrollState = scrollState,
        coroutineScope = coroutineScope,
        layoutResult = layoutResult.value,
        onTextLayout = { textLayoutResult ->
            layoutResult.value = textLayoutResult
        },
        height = height.intValue,
        setHeight = { newHeight -> height.intValue = newHeight },
        focusNode = focusRequester,
        placeHolderText = "Enter Subject",
        isMobile = isMobile,
        foregroundColor = BoldDeskTheme.colors.dialogForegroundColor,
    )
}

// Keeps the cursor inside the visible area whenever the selection changes
@Composable
internal fun buildSelectionEffect(
    scrollState: ScrollState,
    value: MutableState<TextFieldValue>,
    layoutResult: MutableState<TextLayoutResult?>,
    height: MutableIntState
) {
    val selection = value.value.selection
    // Keyed on the selection, so a new cursor position cancels any running scroll and restarts it.
    LaunchedEffect(selection) {
        // The offset is clamped to the text length; before any
        // layout exists, an empty rect at the origin is used.
        val cursorRect = layoutResult.value?.getCursorRect(
            value.value.selection.start.coerceIn(0, value.value.text.length)
        ) ?: Rect(0f, 0f, 0f, 0f)
        val scrollOffset = scrollState.value.toFloat()
        // Example: height 200 and scroll 50 give a limit of 250, so a cursor bottom of 280 scrolls
        // by 30.
        if (cursorRect.bottom > (height.intValue + scrollOffset)) {
            scrollState.scrollBy(cursorRect.bottom - (height.intValue + scrollOffset))
        }
        // Check if the top of the cursor is above the visible area with respect to the current scroll offset
        else if (cursorRect.top < scrollOffset) {
            // A negative delta scrolls up: a top of 20 with offset 50 scrolls by -30.
            scrollState.scrollBy(cursorRect.top - scrollOffset)
        }
    }
}

// Draws a 1dp line along the top edge
private fun drawEditSubjectBorder(
    borderColor: Color,
    drawScope: DrawScope
) {
    // The stroke width is converted from dp to pixels with the scope's density.
    drawScope.drawLine(
        borderColor,
        start = Offset(0F, 0F),
        end = Offset(drawScope.size.width, 0F),
        strokeWidth = with(drawScope) { 1.dp.toPx() }
    )
}
