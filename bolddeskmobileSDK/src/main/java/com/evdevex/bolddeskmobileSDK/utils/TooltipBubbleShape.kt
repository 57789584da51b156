/*
 * Builds a Compose outline for a tooltip bubble: a rounded rectangle body plus a triangular arrow
 * on the side named by tooltipPosition. createOutline converts the Dp sizes to pixels with the
 * given density. It then shrinks the body by the arrow's depth on that side and draws the triangle
 * in the strip this frees. arrowOffsetRatio sets the arrow's center as a fraction of the bubble's
 * width for TOP and BOTTOM, or of its height for LEFT and RIGHT.
 */
package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class TooltipBubbleShape(
    private val cornerRadius: Dp,
    private val arrowWidth: Dp,
    private val arrowHeight: Dp,
    private val arrowOffsetRatio: Float,
    private val tooltipPosition: TooltipPosition
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val arrowWidthPx = with(density) { arrowWidth.toPx() }
        val arrowHeightPx = with(density) { arrowHeight.toPx() }
        val cornerRadiusPx = with(density) { cornerRadius.toPx() }

        val path = Path()

        when (tooltipPosition) {
            TooltipPosition.TOP -> {
                // Bubble body
                val bodyRect = Rect(0f, 0f, size.width, size.height - arrowHeightPx)
                path.addRoundRect(RoundRect(bodyRect, CornerRadius(cornerRadiusPx)))
                // Arrow triangle
                val arrowCenterX = size.width * arrowOffsetRatio
                path.moveTo(arrowCenterX - arrowWidthPx / 2, size.height - arrowHeightPx)
                path.lineTo(arrowCenterX, size.height)
                path.lineTo(arrowCenterX + arrowWidthPx / 2, size.height - arrowHeightPx)
                path.close()
            }

            TooltipPosition.BOTTOM -> {
                // Bubble body
                val bodyRect = Rect(0f, arrowHeightPx, size.width, size.height)
                path.addRoundRect(RoundRect(bodyRect, CornerRadius(cornerRadiusPx)))
                // Arrow triangle
                val arrowCenterX = size.width * arrowOffsetRatio
                path.moveTo(arrowCenterX - arrowWidthPx / 2, arrowHeightPx)
                // The tip sits at y = 0, so the arrow points up out of the strip left above the
                // body.
                path.lineTo(arrowCenterX, 0f)
                path.lineTo(arrowCenterX + arrowWidthPx / 2, arrowHeightPx)
                path.close()
            }

            TooltipPosition.LEFT -> {
                // Bubble body
                val bodyRect = Rect(0f, 0f, size.width - arrowWidthPx, size.height)
                path.addRoundRect(RoundRect(bodyRect, CornerRadius(cornerRadiusPx)))
                // Arrow triangle
                val arrowCenterY = size.height * arrowOffsetRatio
                path.moveTo(size.width - arrowWidthPx, arrowCenterY - arrowHeightPx / 2)
                path.lineTo(size.width, arrowCenterY)
                path.lineTo(size.width - arrowWidthPx, arrowCenterY + arrowHeightPx / 2)
                path.close()
            }

            TooltipPosition.RIGHT -> {
                // Bubble body
                val bodyRect = Rect(arrowWidthPx, 0f, size.width, size.height)
                path.addRoundRect(RoundRect(bodyRect, CornerRadius(cornerRadiusPx)))
                // Arrow triangle
                val arrowCenterY = size.height * arrowOffsetRatio
                path.moveTo(arrowWidthPx, arrowCenterY - arrowHeightPx / 2)
                path.lineTo(0f, arrowCenterY)
                path.lineTo(arrowWidthPx, arrowCenterY + arrowHeightPx / 2)
                path.close()
            }
        }

        // Generic is used because the path holds two subpaths, the rounded body and the triangle,
        // which a plain rectangle outline cannot express.
        return Outline.Generic(path)
    }
}
