/*
 * Renders one attachment row as a stateless composable whose caller owns the attachment list and
 * upload state. The caller passes a progress fraction, expected from 0 to 1, which drives both the
 * bar and the percentage label. Tapping the remove button hands the caller back the same index it
 * passed in, so the caller can drop the matching entry and recompose.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

// Draws an attached file's extension tag, name, size, remove button and upload progress.
@Composable
fun AttachedFileWidget(
    fileName: String,
    fileSize: String,
    fileType: String,
    currentProgress: Float,
    onRemove: (Int) -> Unit,
    index: Int
) {
    // The top padding spaces stacked attachment rows apart, and the 8dp rounded border outlines
    // each row as its own card.
    Box(
        modifier = Modifier
            .padding(top = 8.dp)
            .border(1.dp, BoldDeskTheme.colors.borderSecondaryColor, RoundedCornerShape(8.dp))
            .fillMaxWidth()
    ) {
        Row {
            Spacer(modifier = Modifier.width(10.dp))
            // The tag box is centred vertically so it stays level with both the name row and the
            // progress row beside it.
            Box(
                modifier = Modifier
                    .background(BoldDeskTheme.colors.buttonSecondaryColor, shape = RoundedCornerShape(6.dp))
                    .padding(6.dp)
                    .align(Alignment.CenterVertically)
            ) {
                // Only the part after the last slash is shown, so "image/png" becomes "png". A
                // value without a slash is shown whole, and one ending in a slash gives an empty
                // tag.
                Text(
                    text = fileType.split("/").last(),
                    style = MaterialTheme.typography.labelSmall.copy(color = BoldDeskTheme.colors.primaryColor)
                )
            }
            // This column stacks the name-and-remove row above the progress row, to the right of
            // the type tag.
            Column() {
                Row(
                    modifier = Modifier.padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(Modifier.width(8.dp))
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = fileName,
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textSecondaryColor,
                                fontWeight = FontWeight.W500
                            )
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // The size string is shown exactly as received, because no unit conversion
                        // or formatting happens in this widget.
                        Text(
                            text = fileSize,
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textTertiaryColor, fontSize = FontSize.small, FontWeight.W400
                            )
                        )
                    }
                    // The weighted spacer takes all leftover width, which pushes the remove button
                    // to the far right however short the name is.
                    Spacer(modifier = Modifier.weight(1F))
                    // The click sends the index parameter back unchanged, so removal targets
                    // whatever position the caller supplied on the last composition.
                    IconButton(
                        onClick = {
                            onRemove(index)
                        },
                        content = {
                            Icon(
                                painterResource(id = R.drawable.close),
                                contentDescription = "Close",
                                tint = BoldDeskTheme.colors.textSecondaryColor
                            )
                        },
                    )
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp, bottom = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The progress lambda is read when the bar draws. The weight lets the bar fill
                    // the width not taken by the spacer and percentage label. A gap size of 0dp
                    // makes the filled part and the track meet with no break.
                    LinearProgressIndicator(
                        progress = { currentProgress },
                        modifier = Modifier
                            .weight(1F)
                            .height(10.dp),
                        color = Color.Blue,
                        trackColor = BoldDeskTheme.colors.borderSecondaryColor,
                        strokeCap = ProgressIndicatorDefaults.CircularIndeterminateStrokeCap,
                        gapSize = 0.dp,
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The percentage is truncated, not rounded, so 0.456 shows "45%" and 0.999
                    // shows "99%". Only exactly 1.0 shows "100%".
                    Text(
                        text = "${(currentProgress * 100).toInt()}%",
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = BoldDeskTheme.colors.textSecondaryColor,
                            fontWeight = FontWeight.W500
                        ),
                        textAlign = TextAlign.Start
                    )
                }
            }
        }
    }
}
