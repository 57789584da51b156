/*
 * Builds the bottom-sheet body for editing a ticket subject, using Jetpack Compose and Material 3.
 * The caller supplies the input field and a selection effect as composable slots, the shared
 * subject value, and callbacks for saving and dismissing. Save is enabled only while that text
 * differs from the incoming subject.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

// Dialog body for editing the ticket subject: title, divider, reply field, and save/discard buttons.
@Composable
internal fun buildBottomSheetContent(
    onSelectionEffect: @Composable () -> Unit,
    replyTextField: @Composable () -> Unit,
    borderColor: Color,
    subject: String,
    onSave: (String) -> Unit,
    onDismiss: () -> Unit,
    inputSubject: MutableState<TextFieldValue>
) {
    // The field and Save share inputSubject, so Save is enabled once the text differs.
    val value by inputSubject
        Column(
            modifier = Modifier.padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.editSubject),
                modifier = Modifier.padding(start = 14.dp),
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = BoldDeskTheme.colors.textSemiBoldColor,
                    fontSize = FontSize.xxlarge,
                    fontWeight = FontWeight.W600
                ),
                overflow = TextOverflow.Ellipsis, maxLines = 1
            )
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp,
                color = BoldDeskTheme.colors.borderSecondaryColor
            )
            replyTextField()
            // The five gradient colors are spread evenly, two border-colored and three
            // transparent. The 1dp line is solid over the first quarter of the gradient and fully
            // transparent from the halfway point on. It is drawn 1dp below the row's top edge.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BoldDeskTheme.colors.dialogForegroundColor)
                    .drawBehind(remember<DrawScope.() -> Unit>(borderColor) {
                        {
                            // Top border line that fades out towards the end
                            drawLine(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        borderColor,
                                        borderColor,
                                        Color.Transparent,
                                        Color.Transparent,
                                        Color.Transparent,

                                        )
                                ),
                                strokeWidth = 1.dp.toPx(),
                                start = Offset(x = 0f, y = 1.dp.toPx()),
                                end = Offset(x = size.width, y = 1.dp.toPx())
                            )
                        }
                    })
                    .padding(start = 12.dp, top = 14.dp), horizontalArrangement = Arrangement
                    .spacedBy(
                        12.dp
                    ), verticalAlignment = Alignment.Top
            ) {
                // The click lambda is remembered per onSave. It reads the value state when tapped,
                // so it sends the text held at that moment, not at composition.
                GetFilledButton(
                    stringResource(R.string.save),
                    onClick = remember(onSave) {
                        {
                            onSave(value.text)
                        }
                    },
                    modifier = Modifier,
                    isEnabled = value.text != subject,
                    buttonHeight = 32.dp
                )

                // Discard uses the same callback as an outside tap or back press, so it closes
                // without saving.
                GetOutlinedButton(
                    stringResource(R.string.discard), onClick = onDismiss, modifier = Modifier,
                    buttonHeight = 32.dp
                )

            }

        }
        onSelectionEffect()
}
