/*
 * Renders an editable reply box whose text scrolls vertically inside its decoration box, with a
 * placeholder shown while the text is empty. The caller holds all state: the text value, the
 * scroll state, the last text layout (returned through onTextLayout) and the last measured height
 * (returned through setHeight). Each size change launches a coroutine that may scroll by a
 * computed amount when the field has shrunk, then stores the new height for the next comparison.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.screens.calculateRequiredSizeScroll
import com.evdevex.bolddeskmobileSDK.view.screens.isCursorInView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The layoutResult passed in should be the last one given to onTextLayout, and height the last one
 * given to setHeight. Otherwise the shrink check below compares stale numbers.
 */
@Composable
fun ReplyTextField(
    isEnabled: Boolean, modifier: Modifier = Modifier,
    value: TextFieldValue, onValueChange: (TextFieldValue) -> Unit,
    scrollState: ScrollState, coroutineScope: CoroutineScope,
    layoutResult: TextLayoutResult?, onTextLayout: (TextLayoutResult) -> Unit,
    height: Int, setHeight: (Int) -> Unit, focusNode: FocusRequester = remember { FocusRequester() },
    placeHolderText: String? = null, isMobile: Boolean = true,
    foregroundColor: Color = BoldDeskTheme.colors.primaryBackgroundColor
) {
    // Text uses FontSize.large when isMobile is true and FontSize.xlarge otherwise, while the
    // placeholder below always uses large.
    BasicTextField(
        value = value, onValueChange = onValueChange,
        modifier = modifier.background(foregroundColor).padding(12.dp)
            .focusRequester(focusNode).onSizeChanged { newSize ->
                coroutineScope.launch {
                    // Until the first text layout arrives, layoutResult is null, so the scroll
                    // check is skipped but the height is still recorded.
                    layoutResult?.let {
                        // The cursor check gets the layout, the new pixel height and the current
                        // scroll offset, all read when the size change fires.
                        val getIsVisible = value.isCursorInView(
                            it, newSize.height.toFloat(), scrollState.value.toFloat()
                        )
                        // Scroll to keep the cursor visible when the field shrinks
                        if (!getIsVisible && height > newSize.height) {
                            // scrollBy is a suspend function, which is why this work runs inside
                            // coroutineScope.launch. For example, a drop from 300 to 180 px can
                            // trigger a scroll, but a rise from 180 to 300 never does.
                            scrollState.scrollBy(
                                value.calculateRequiredSizeScroll(
                                    it, height.toFloat(), newSize.height.toFloat(), scrollState.value.toFloat()
                                )
                            )
                        }
                    }
                    // This runs on every size change, so the next shrink is measured against the
                    // latest height.
                    setHeight(newSize.height)
                }
            },
        enabled = isEnabled, readOnly = false,
        textStyle = MaterialTheme.typography.labelSmall.copy(
            color = BoldDeskTheme.colors.textSecondaryColor,
            fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
            fontWeight = FontWeight.W500
        ), onTextLayout = onTextLayout,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.secondary),
        decorationBox = { innerTextField ->
            Box(
                modifier = Modifier.verticalScroll(scrollState),
                contentAlignment = Alignment.TopStart
            ) {
                if (value.text.isEmpty()) {
                    // The caller's placeHolderText takes precedence, and the reply string resource
                    // is used only when it is null.
                    Text(
                        text = placeHolderText ?: stringResource(R.string.replyPlaceHolderText),
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = BoldDeskTheme.colors.textTertiaryColor,
                            fontSize = FontSize.large,
                            fontWeight = FontWeight.W400
                        )
                    )
                }
                // The decoration box calls innerTextField once, inside the verticalScroll box, so
                // the typed text moves with scrollState and is drawn over the placeholder at the
                // top start.
                innerTextField()
            }
        })
}
