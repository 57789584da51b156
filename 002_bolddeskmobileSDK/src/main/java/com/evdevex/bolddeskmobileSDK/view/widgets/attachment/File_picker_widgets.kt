/*
 * Renders a full-width, dashed-outlined "Attach file (up to 20MB)" row whose tap is forwarded to
 * the caller's toggleBottomSlider callback. The size text is only display; nothing here checks
 * file sizes.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

// Clickable "Attach file" row; tapping it calls toggleBottomSlider when the field is enabled.
@Composable
fun AttachfileMobileWidget(
    modifier: Modifier = Modifier,
    toggleBottomSlider: () -> Unit = {},
    fieldEnabled: Boolean = true
) {
    // The caller's modifier styles only this outer Column; the inner Row starts from a fresh
    // Modifier, so caller padding or size wraps the dashed box rather than changing it.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top
    ) {

        // Both spans share one font size but differ in colour and weight, so a single Text can
        // show them without two composables.
        val attachFileText = buildAnnotatedString {
            withStyle(
                style = SpanStyle(
                    color = BoldDeskTheme.colors.accentColor,
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W600,
                )
            ) {
                append("Attach file")
            }
            withStyle(
                style = SpanStyle(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W400,
                )
            ) {
                // The leading space keeps the grey suffix apart from the bold label.
                append(" (up to 20MB)")
            }
        }
        // Order matters: drawBehind and clickable come before padding, so the dashed border and
        // the touch area cover the padded 8dp by 16dp region, not just the content.
        Row(
            modifier = Modifier.fillMaxWidth().drawBehind {
                val strokeWidth = 2f
                // Draws 10px dashes with 10px gaps, starting at phase 0.
                val pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 10f), 0f)
                drawRect(
                    color = Color.Blue,
                    style = Stroke(width = strokeWidth, pathEffect = pathEffect)
                )
            }.clickable(enabled = fieldEnabled) {
                // When fieldEnabled is false the click is disabled, but the row is still drawn the
                // same way.
                toggleBottomSlider()
            }.padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonWidgets.CustomIcon(
                "\ue95b",
            )
            // An 8dp gap between the icon and the label.
            Spacer(modifier = Modifier.width(8.dp))
            Text(attachFileText)
        }
    }
}
