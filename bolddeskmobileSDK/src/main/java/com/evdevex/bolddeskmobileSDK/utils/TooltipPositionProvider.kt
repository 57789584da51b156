package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import kotlin.math.max
import kotlin.math.min

//region Tooltip Positioning Logic

/**
 * A position provider for the tooltip popup.
 * It calculates the tooltip's position relative to its anchor and dynamically
 * determines the arrow's offset to keep it pointing at the center of the anchor,
 * even when the tooltip is shifted to fit within the screen bounds.
 */
class TooltipPositionProvider(
    private val position: TooltipPosition,
    private val arrowSize: Dp,
    private val anchorBounds: IntRect,
    private val density: Density,
) : PopupPositionProvider {
    /**
     * Backed by Compose state so a shape reading it redraws once the popup has been placed. 0.5
     * centres the arrow until then.
     */
    var calculatedArrowOffsetRatio by mutableStateOf(0.5f)
        private set

    override fun calculatePosition(
        popupAnchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        val arrowSizePx = with(density) { arrowSize.toPx() }
        // The arrow's width is twice arrowSize and its height is arrowSize.
        val absoluteArrowWidth = (arrowSizePx * 2).toInt()
        val absoluteArrowHeight = (arrowSizePx).toInt()
        // In pixels, not dp, like every other value here.
        val screenEdgePadding = 16

        val anchorCenterX = anchorBounds.left + anchorBounds.width / 2
        val anchorCenterY = anchorBounds.top + anchorBounds.height / 2

        // Place the tooltip on the requested side of the anchor, leaving room for the arrow.
        val desiredTooltipX = when (position) {
            TooltipPosition.TOP, TooltipPosition.BOTTOM -> anchorCenterX - popupContentSize.width / 2
            // Side placements leave the arrow's width as the gap to the anchor, while TOP and
            // BOTTOM leave its height.
            TooltipPosition.LEFT -> anchorBounds.left - popupContentSize.width - absoluteArrowWidth
            TooltipPosition.RIGHT -> anchorBounds.right + absoluteArrowWidth
        }
        val desiredTooltipY = when (position) {
            TooltipPosition.TOP -> anchorBounds.top - popupContentSize.height - absoluteArrowHeight
            TooltipPosition.BOTTOM -> anchorBounds.bottom + absoluteArrowHeight
            TooltipPosition.LEFT, TooltipPosition.RIGHT -> anchorCenterY - popupContentSize.height / 2
        }

        // Coerce the tooltip/popup's position to stay within the screen's visible area.
        val finalTooltipX = max(
            screenEdgePadding,
            min(desiredTooltipX, windowSize.width - popupContentSize.width - screenEdgePadding)
        )
        // max is applied after min, so a popup larger than the window minus both paddings is
        // pinned 16 px from the top, and likewise from the left for X.
        val finalTooltipY = max(
            screenEdgePadding,
            min(desiredTooltipY, windowSize.height - popupContentSize.height - screenEdgePadding)
        )

        // After the popup's final position is determined, point the arrow at the anchor's center,
        // expressed as a fraction of the tooltip's width or height.
        calculatedArrowOffsetRatio = when (position) {
            TooltipPosition.TOP, TooltipPosition.BOTTOM -> {
                // For example, anchor centre 100 with the tooltip clamped to x 16 and 200 wide
                // gives (100 - 16) / 200 = 0.42.
                val arrowCenterOnTooltip = anchorCenterX - finalTooltipX
                (arrowCenterOnTooltip).toFloat() / popupContentSize.width
            }

            TooltipPosition.LEFT, TooltipPosition.RIGHT -> {
                val arrowCenterOnTooltip = anchorCenterY - finalTooltipY
                (arrowCenterOnTooltip).toFloat() / popupContentSize.height
            }
        }.coerceIn(0.1f, 0.9f) // Keep the arrow from going too close to the edges.
        return IntOffset(finalTooltipX, finalTooltipY)
    }
}
//endregion
