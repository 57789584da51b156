package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.roundToIntRect
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import kotlinx.coroutines.delay

/**
 * Calculates the automatic dismiss duration based on text length.
 * 
 * Formula:
 * - Base time: 2 seconds
 * - Additional time: 50ms per character
 * - Minimum: 2 seconds
 * - Maximum: 8 seconds
 * 
 * @param text The tooltip text
 * @return Duration in milliseconds
 */
private fun calculateDismissDuration(text: String): Long {
    val baseTime = 2000L // 2 seconds base
    val readingTimePerChar = 50L // 50ms per character
    // For 30 characters this gives 2000 + 30 × 50 = 3500 ms. From 121 characters on, the result
    // passes 8000 and the cap applies. Empty text gives exactly 2000 ms.
    val calculatedTime = baseTime + (text.length * readingTimePerChar)
    
    // Clamp between 2 and 8 seconds
    return calculatedTime.coerceIn(2000L, 8000L)
}

/**
 * TooltipWithArrow - A tooltip component with a directional arrow pointer.
 *
 * This component displays contextual information in a bubble with an arrow indicating
 * which element it describes. The arrow direction follows the tooltip position.
 *
 * **Auto-Dismiss Behavior:**
 * - Automatically dismisses after a timeout based on content length (2 to 8 seconds)
 * - Users can press anywhere on the tooltip to dismiss it early
 * - Can be disabled by setting `enableAutoDismiss = false`
 * - Custom timeout can be set via `customDuration` parameter
 *
 * **Position behavior:**
 * - TOP: tooltip positioned above the anchor
 * - BOTTOM: tooltip positioned below the anchor
 * - LEFT: tooltip positioned to the left
 * - RIGHT: tooltip positioned to the right
 *
 * @param text The tooltip text to display
 * @param modifier Optional modifier for the content
 * @param position Where to show the tooltip relative to its content (TOP, BOTTOM, LEFT, RIGHT)
 * @param backgroundColor Tooltip background color
 * @param textColor Tooltip text color
 * @param arrowSize Size of the arrow pointer
 * @param cornerRadius Corner radius for the tooltip bubble
 * @param padding Internal padding of the tooltip
 * @param maxWidth Maximum width of the tooltip
 * @param isVisible Whether the tooltip should be visible
 * @param onDismiss Callback when tooltip is dismissed (click or auto-dismiss)
 * @param enableAutoDismiss Whether to enable automatic dismissal (default: true)
 * @param customDuration Custom dismiss duration in milliseconds (overrides automatic calculation)
 * @param content The composable content to wrap with the tooltip
 */
@Composable
fun TooltipWithArrow(
    text: String,
    modifier: Modifier = Modifier,
    position: TooltipPosition = TooltipPosition.TOP,
    backgroundColor: Color = MaterialTheme.colorScheme.inverseSurface,
    textColor: Color = MaterialTheme.colorScheme.inverseOnSurface,
    arrowSize: Dp = 8.dp,
    cornerRadius: Dp = 8.dp,
    padding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
    maxWidth: Dp = 300.dp,
    isVisible: Boolean,
    onDismiss: () -> Unit = {},
    enableAutoDismiss: Boolean = true,
    customDuration: Long? = null,
    content: @Composable () -> Unit
) {
    // IntRect.Zero marks bounds that have not been measured yet.
    var anchorBounds by remember { mutableStateOf(IntRect.Zero) }
    val density = LocalDensity.current

    // Create custom PopupPositionProvider that uses anchor bounds
    val positionProvider = remember(position, arrowSize, anchorBounds, density) {
        TooltipPositionProvider(
            position = position,
            arrowSize = arrowSize,
            anchorBounds = anchorBounds,
            density = density
        )
    }

    // Auto-dismiss effect
    LaunchedEffect(isVisible, text) {
        if (isVisible && enableAutoDismiss) {
            // Calculate auto-dismiss duration based on text length
            val dismissDuration = customDuration ?: calculateDismissDuration(text)
            delay(dismissDuration)
            onDismiss()
        }
    }

    // This fires after every layout or move of the wrapped content. The new bounds replace the
    // remembered provider, so the popup follows the anchor.
    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates ->
                anchorBounds = coordinates.boundsInWindow().roundToIntRect()
            }
    ) {
        content()

        // Bounds stay IntRect.Zero until the first layout pass reports them, so the popup waits
        // one frame rather than being placed against an empty rectangle at the window origin.
        if (isVisible && anchorBounds != IntRect.Zero) {
            // The popup does not take focus, so input keeps going to the screen underneath.
            Popup(
                popupPositionProvider = positionProvider,
                onDismissRequest = onDismiss,
                properties = PopupProperties(
                    focusable = false
                )
            ) {
                TooltipContent(
                    text = text,
                    position = position,
                    backgroundColor = backgroundColor,
                    textColor = textColor,
                    arrowSize = arrowSize,
                    cornerRadius = cornerRadius,
                    padding = padding,
                    maxWidth = maxWidth,
                    arrowOffsetRatio = positionProvider.calculatedArrowOffsetRatio,
                    onDismiss = onDismiss
                )
            }
        }
    }
}

@Composable
private fun TooltipContent(
    text: String,
    position: TooltipPosition,
    backgroundColor: Color,
    textColor: Color,
    arrowSize: Dp,
    cornerRadius: Dp,
    padding: PaddingValues,
    maxWidth: Dp,
    arrowOffsetRatio: Float,
    onDismiss: () -> Unit
) {
    // Add room for the arrow on the side of the bubble it is drawn on
    val adjustedPadding = when (position) {
        // The extra space goes on the side that faces the anchor. A tooltip above its anchor
        // points down, so arrowSize is added to the bottom.
        TooltipPosition.TOP -> {
            PaddingValues(
                start = padding.calculateStartPadding(LayoutDirection.Ltr),
                top = padding.calculateTopPadding(),
                end = padding.calculateEndPadding(LayoutDirection.Ltr),
                bottom = padding.calculateBottomPadding() + arrowSize
            )
        }

        TooltipPosition.BOTTOM -> {
            PaddingValues(
                start = padding.calculateStartPadding(LayoutDirection.Ltr),
                top = padding.calculateTopPadding() + arrowSize,
                end = padding.calculateEndPadding(LayoutDirection.Ltr),
                bottom = padding.calculateBottomPadding()
            )
        }

        TooltipPosition.LEFT -> {
            PaddingValues(
                start = padding.calculateStartPadding(LayoutDirection.Ltr),
                top = padding.calculateTopPadding(),
                end = padding.calculateEndPadding(LayoutDirection.Ltr) + arrowSize,
                bottom = padding.calculateBottomPadding()
            )
        }

        TooltipPosition.RIGHT -> {
            PaddingValues(
                start = padding.calculateStartPadding(LayoutDirection.Ltr) + arrowSize,
                top = padding.calculateTopPadding(),
                end = padding.calculateEndPadding(LayoutDirection.Ltr),
                bottom = padding.calculateBottomPadding()
            )
        }
    }

    // Background and clip use the same shape, so the click ripple stays inside the bubble and its
    // arrow. Padding comes after clickable, so the whole bubble, padding included, accepts the
    // tap.
    Box(
        modifier = Modifier
            .widthIn(max = maxWidth)
            .background(
                color = backgroundColor,
                shape = TooltipBubbleShape(
                    cornerRadius = cornerRadius,
                    arrowWidth = arrowSize * 2,
                    arrowHeight = arrowSize,
                    arrowOffsetRatio = arrowOffsetRatio,
                    tooltipPosition = position
                )
            )
            .clip(
                TooltipBubbleShape(
                    cornerRadius = cornerRadius,
                    arrowWidth = arrowSize * 2,
                    arrowHeight = arrowSize,
                    arrowOffsetRatio = arrowOffsetRatio,
                    tooltipPosition = position
                )
            )
            .clickable { onDismiss() } // Click to dismiss
            .padding(adjustedPadding)
    ) {
        // Text past six lines is cut with an ellipsis, but the auto-dismiss time still counts
        // every character.
        Text(
            text = text,
            color = textColor,
            fontSize = FontSize.medium,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 6,
            lineHeight = LineHeight.heightXS
        )
    }
}
