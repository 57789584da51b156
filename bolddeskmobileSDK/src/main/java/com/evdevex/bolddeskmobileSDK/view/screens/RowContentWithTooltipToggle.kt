/*
 * Holds small Compose helpers for the ticket details screen. One row shows an optional icon beside
 * a single ellipsized line of text, and its gestures flip a caller-owned tooltip flag. A wrapper
 * hands description HTML and a height holder to HtmlViewer. The remaining functions read and write
 * caller-owned state holders: an animation trigger, the subject's TextFieldValue, its measured
 * height and its text layout. The on-change handlers only forward to the matching private setters,
 * so each kind of state has a single write path.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.HtmlViewer

// Row of an optional icon followed by single-line, ellipsized content text.
@Composable
internal fun RowContentWithTooltipToggle(
    modifier: Modifier,
    isTooltipVisible: MutableState<Boolean>,
    iconData: String?,
    textStyle: TextStyle?,
    content: String,
) {
    // The gesture block is keyed on Unit, so it starts once for this row and keeps the
    // isTooltipVisible holder it first captured, even when the row recomposes.
    Row(
        modifier =
            modifier.pointerInput(Unit) {
                // A long press sets the flag to true and a plain tap clears it. Nothing here reads
                // the flag, so the caller decides what the tooltip shows.
                detectTapGestures(
                    onLongPress = { isTooltipVisible.value = true },
                    onTap = { isTooltipVisible.value = false },
                )
            },
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null iconData no icon is composed, and spacedBy only puts the 8 dp gap between
        // children that exist, so the text starts at the row's edge.
        iconData?.let { icon ->
            CommonWidgets.CustomIcon(
                data = icon,
                modifier = Modifier.size(16.dp).align(Alignment.CenterVertically),
                size = 16,
                color = BoldDeskTheme.colors.textTertiaryColor,
            )
        }
        // softWrap false together with maxLines 1 keeps the content on one line and cuts it with
        // an ellipsis. A non-null textStyle replaces the default style entirely rather than
        // merging with it.
        Text(
            text = content,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style =
                textStyle ?: MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightXS,
                ),
        )
    }
}

// Shows the description html through the shared HtmlViewer, at most maxHeight tall.
@Composable
internal fun AnimatedVisibilityScope.HTMLContentView(
    htmlContent: String,
    maxHeight: Dp,
    contentHeight: MutableState<Float>,
    onShowAllClick: Boolean,
) {
    // contentHeight is passed as the holder itself, not its current Int, so the caller and
    // HtmlViewer share one value.
    Box(Modifier.fillMaxWidth().heightIn(max = maxHeight)) {
        HtmlViewer(
            htmlContent = htmlContent,
            contentHeight = contentHeight,
        )
    }
}
// Returns the animation trigger driving the subject transition.
private fun getAnimateTrigger(animateTrigger: MutableState<Boolean>): Boolean {
    // Reading value during composition subscribes the reader, so a later setAnimateTrigger
    // recomposes it.
    return animateTrigger.value
}

// Sets the animation trigger.
internal fun setAnimateTrigger(animateTrigger: MutableState<Boolean>, value: Boolean) {
    animateTrigger.value = value
}

// Returns the latest edit subject field value.
internal fun getSubjectValue(value: MutableState<TextFieldValue>): TextFieldValue {
    return value.value
}

// Sets the latest edit subject field value.
private fun setSubjectValue(value: MutableState<TextFieldValue>, newValue: TextFieldValue) {
    value.value = newValue
}

// Returns the subject measured height.
internal fun getHeight(height: MutableIntState): Int {
    // MutableIntState keeps the height as a primitive Int, so there is no boxing on each measure.
    return height.intValue
}

// Stores the subject measured height.
private fun setHeight(height: MutableIntState, value: Int) {
    height.intValue = value
}

// Returns the latest text layout for the subject field.
internal fun getLayoutResult(layoutResult: MutableState<TextLayoutResult?>): TextLayoutResult? {
    // This returns null until onSubjectLayoutChange has stored a layout.
    return layoutResult.value
}

// Stores the latest text layout for the subject field.
private fun setLayoutResult(layoutResult: MutableState<TextLayoutResult?>, result: TextLayoutResult?) {
    layoutResult.value = result
}

// Receives a new editable subject field value.
private fun onSubjectValueChange(value: MutableState<TextFieldValue>, newValue: TextFieldValue) {
    // This is the only route to setSubjectValue, so every subject edit goes through one place.
    setSubjectValue(value, newValue)
}

// Stores the latest editable subject text layout.
private fun onSubjectLayoutChange(layoutResult: MutableState<TextLayoutResult?>, newResult: TextLayoutResult) {
    setLayoutResult(layoutResult, newResult)
}

// Stores the measured subject title height.
private fun onSubjectHeightChange(height: MutableIntState, newHeight: Int) {
    // Each new measurement overwrites the earlier one. Only the latest height is kept.
    setHeight(height, newHeight)
}
