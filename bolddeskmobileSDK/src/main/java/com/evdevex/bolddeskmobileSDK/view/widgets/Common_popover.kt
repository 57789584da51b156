/*
 * Shows a themed popup card with a downward arrow, placed just above an anchor composable. The
 * anchor is composed with a modifier that writes its window bounds into state after each layout,
 * and a custom position provider reads that state to center the popup above it. The popup is
 * composed only while visible is true, and dismiss requests go to the caller's callback. Until the
 * anchor has been laid out once, the popup sits at the window origin.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

import kotlin.math.roundToInt

@Composable
fun Popover(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    arrowHeight: Dp = 10.dp,
    anchor: @Composable (Modifier) -> Unit,
    content: @Composable () -> Unit,
) {
    // Stays null until the anchor's first layout pass reports its bounds.
    var anchorRect by remember { mutableStateOf<IntRect?>(null) }

    // Read here because the Canvas draw lambda is not composable and cannot access the theme
    // itself.
    val bgColor = BoldDeskTheme.colors.backgroundColor
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor

    // Centers the popup horizontally above the measured anchor
    val positionProvider = remember(anchorRect) {
        // Keyed on anchorRect, so each new measurement builds a new provider and the popup is
        // repositioned.
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize
            ): IntOffset {
                // Uses its own measured rect rather than the anchorBounds parameter, and falls
                // back to the window origin before any measurement exists.
                val rect = anchorRect ?: return IntOffset(0, 0)
                // Integer centering, e.g. anchor left 100, width 40, popup width 120 gives 100 +
                // (40 - 120) / 2 = 60; the result is not clamped to the window.
                val x = rect.left + (rect.width - popupContentSize.width) / 2
                // popupContentSize covers the card plus the arrow, so the arrow tip ends at the
                // anchor's top edge.
                val y = rect.top - popupContentSize.height
                return IntOffset(x, y)
            }
        }
    }

    anchor(
        Modifier.onGloballyPositioned { coordinates ->
            val pos = coordinates.positionInWindow()
            val size = coordinates.size
            // Window coordinates are floats, so they are rounded to whole pixels to build an
            // IntRect.
            anchorRect = IntRect(
                IntOffset(pos.x.roundToInt(), pos.y.roundToInt()),
                size
            )
        }
    )

    if (visible) {
        Popup(
            popupPositionProvider = positionProvider,
            onDismissRequest = onDismissRequest,
            properties = PopupProperties(focusable = true)
        ) {
            AnimatedVisibility(
                visible = true,
                enter = slideInVertically(
                    animationSpec = tween(300, easing = FastOutSlowInEasing)
                ){ it },
                exit = slideOutVertically(
                    animationSpec = tween(300, easing = FastOutSlowInEasing)
                ){ it }
            ){
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The container color matches the arrow's fill color, so the arrow reads as
                    // part of the card.
                    Card(
                        modifier = Modifier
                            .wrapContentHeight()
                            .wrapContentWidth(),
                        colors = CardDefaults.cardColors(
                            containerColor = BoldDeskTheme.colors.backgroundColor
                        ),
                        elevation = CardDefaults.cardElevation(4.dp),
                        border = BorderStroke(1.dp, BoldDeskTheme.colors.borderSecondaryColor)
                    ) {
                        content()
                    }

                    // Arrow Below
                    Canvas(
                        modifier = Modifier
                            .size(24.dp, arrowHeight)
                            .align(Alignment.CenterHorizontally),
                        onDraw = {
                            drawArrow(bgColor, borderColor)
                        }
                    )
                }
            }
        }
    }
}

/**
 * Draws a triangle that spans the canvas width along its top edge, with its point at bottom
 * center. It is filled with the given color first and then outlined with a 4-pixel stroke in the
 * border color on top of the fill.
 */
private fun DrawScope.drawArrow(color: Color, borderColor: Color) {
    val path = Path().apply {
        moveTo(0f, 0f)
        lineTo(size.width, 0f)
        lineTo(size.width / 2, size.height)
        close()
    }

    drawPath(path, color)
    drawPath(path, borderColor, style = Stroke(width = 4f))
}
