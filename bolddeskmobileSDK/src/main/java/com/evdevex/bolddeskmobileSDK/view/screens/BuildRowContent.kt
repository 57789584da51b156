/*
 * Compose UI for a ticket details row that pairs its content with a bottom tooltip, whose
 * visibility is held in local state.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.TooltipPosition
import com.evdevex.bolddeskmobileSDK.utils.TooltipWithArrow

// Row whose full content is shown in a tooltip below it; dismissing the tooltip hides it again.
@Composable
internal fun BuildRowContent(
    iconData: String? = null,
    content: String,
    modifier: Modifier,
    textStyle: TextStyle? = null
) {
    // Remembered so visibility survives recomposition; it starts hidden, and this function only
    // ever resets it to false, in onDismiss.
    val isTooltipVisible = remember { mutableStateOf(false) }
    val tooltipTextColor: Color = BoldDeskTheme.colors.textSemiBoldColor
    // Both colors are read from the theme on each composition.
    val tooltipBackgroundColor: Color = BoldDeskTheme.colors.backgroundColor

    // The tooltip text is always the full content string, and visibility is read from the state
    // value, so any write to that state recomposes the tooltip.
    TooltipWithArrow(
        text = content,
        modifier = modifier,
        position = TooltipPosition.BOTTOM,
        backgroundColor = tooltipBackgroundColor,
        textColor = tooltipTextColor,
        padding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
        isVisible = isTooltipVisible.value,
        onDismiss = { isTooltipVisible.value = false }
    ) {
        // Gets the MutableState object rather than its value, so the row content can change the
        // tooltip's visibility itself.
        RowContentWithTooltipToggle(modifier, isTooltipVisible, iconData, textStyle, content)
    }
}
