/*
 * Draws one upload choice as a rounded, shaded tile holding an icon, with a small caption beneath
 * it. Tapping the tile runs the caller's onClick. The isDefaultIconWidget flag picks either a
 * built-in camera drawable or a CustomIcon built from iconData.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

// Draws one tappable upload option with an icon above a label.
@Composable
fun UploadOptionWidget(
    onClick: (() -> Unit),
    iconData: String,
    label: String,
    isDefaultIconWidget: Boolean = false
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Modifier order matters here. clip comes before background so the fill is rounded, and
        // before clickable so the tap ripple stays inside the corners. clickable comes before
        // padding, so the whole tile takes taps: a 26dp icon plus 16dp on each side gives a 58dp
        // square.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(BoldDeskTheme.colors.backgroundSecondaryColor)
                .clickable { onClick() }
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // When true, iconData is ignored. The camera icon has a null contentDescription, so it
            // has no spoken label of its own.
            if (isDefaultIconWidget) {
                Icon(
                    painter = painterResource(R.drawable.baseline_photo_camera_24),
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = BoldDeskTheme.colors.textTertiaryColor.copy(
                        alpha = 0.8f
                    )
                )

            } else {
                // Both branches use 26dp and the same 0.8 alpha tint, so tiles stay the same size
                // and shade whichever icon is shown.
                CommonWidgets.CustomIcon(
                    iconData,
                    modifier = Modifier
                        .size(26.dp),
                    iconSize = 26,
                    color = BoldDeskTheme.colors.textTertiaryColor.copy(
                        alpha = 0.8f
                    )
                )

            }
        }
        Spacer(modifier = Modifier.height(6.dp))
        // The caption takes labelSmall but overrides its colour and font size.
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.small
            )
        )
    }
}
