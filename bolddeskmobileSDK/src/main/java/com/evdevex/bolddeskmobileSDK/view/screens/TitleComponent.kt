/*
 * Renders a ticket title of up to five lines and overlays a clickable edit icon just after its
 * last visible character. The Text reports its layout through onTextLayout into remembered state,
 * and that write triggers recomposition. On the next pass, the stored layout supplies character
 * bounds that position the icon inside the same Box. On the first composition no layout exists
 * yet, so the icon appears only after the text has been measured once.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Ticket title with a trailing edit icon placed after its last visible line.
@Composable
fun TitleComponent(
    text: String,
    modifier: Modifier = Modifier,
    onEditClick: () -> Unit = {},
    isMobile: Boolean = true
) {
    // Holds the latest layout of the Text and starts as null. Each write from onTextLayout
    // recomposes this function so the icon can be placed.
    var textLayoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    // Needed because layout bounds are in pixels while offsets and gaps are expressed in dp.
    val density = LocalDensity.current

    // TopStart alignment makes the icon's offset count from the text's top-left corner, which is
    // the same origin the layout bounds use.
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSemiBoldColor,
                fontSize = if (isMobile) FontSize.xlarge else FontSize.xxlarge,
                fontWeight = FontWeight.W600,
                lineHeight = if (isMobile) LineHeight.heightLG else LineHeight.heightXL
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 5,
            onTextLayout = { result ->
                textLayoutResult = result
            },
            modifier = Modifier.fillMaxWidth()
        )

        // Add custom icon after the last line
        val layoutResult = textLayoutResult
        if (layoutResult != null && layoutResult.lineCount > 0) {
            // Must match the maxLines given to the Text so the clamped index points at a shown
            // line; for example, three laid-out lines give index 2.
            val maxLines = 5
            // Get text layout information to position icon after last line
            val lastLineIndex = minOf(maxLines - 1, layoutResult.lineCount - 1)
            val lastLineStart = 0
            // With visibleEnd set, trailing whitespace and line breaks are not counted, so
            // subtracting one lands on the last drawn character.
            val lastLineEnd = layoutResult.getLineEnd(lastLineIndex, visibleEnd = true)

            // Find the position after the last character
            val lastCharIndex = if (layoutResult.isLineEllipsized(lastLineIndex)) {
                lastLineEnd - 1
            } else {
                lastLineEnd - 1
            }

            // For empty text, lineEnd is 0 and the index becomes -1, so the icon is skipped.
            if (lastCharIndex >= lastLineStart) {
                val lastCharBounds = layoutResult.getBoundingBox(maxOf(0, lastCharIndex))
                // The icon's left edge is the last character's right edge plus a 4dp gap; for
                // example, a right edge of 200px at density 2 gives 208px. It is kept within the
                // text width so the 18dp icon stays inside the container.
                val iconOffsetX = minOf(
                    lastCharBounds.right + with(density) { 4.dp.toPx() }, // Small gap after text
                    layoutResult.size.width.toFloat() - with(density) { 18.dp.toPx() }
                )

                // Vertical nudge depends on line count and device type
                val iconOffsetY = when {
                    // A single line keeps the top on mobile or adds 4dp otherwise; multiple lines
                    // add 5dp on mobile or 7dp otherwise.
                    layoutResult.lineCount == 1 && isMobile ->
                        lastCharBounds.top
                    layoutResult.lineCount == 1 ->
                        lastCharBounds.top +
                                with(density) { 4.dp.toPx() }
                    isMobile ->
                        lastCharBounds.top +
                                with(density) { 5.dp.toPx() }
                    else ->
                        lastCharBounds.top +
                                with(density) { 7.dp.toPx() }
                }

                // The pixel offsets are converted back to dp. Because clickable comes after
                // offset, the 18dp tap target moves together with the icon.
                CommonWidgets.CustomIcon(
                    data = CustomIcons.EDIT,
                    modifier = Modifier
                        .size(18.dp)
                        .offset(
                            x = with(density) { iconOffsetX.toDp() },
                            y = with(density) { iconOffsetY.toDp() }
                        )
                        .clickable { onEditClick() },
                    size = 18,
                    color = BoldDeskTheme.colors.textSecondaryColor
                )
            }
        }
    }
}
