/*
 * Builds a modal dialog for editing a ticket subject, using Jetpack Compose and Material 3. The
 * caller supplies the input field and a selection effect as composable slots and gets callbacks
 * for saving and dismissing. The dialog holds the subject in a remembered text value with the
 * caret at the end. Save is enabled only while that text differs from the incoming subject.
 * Outside preview mode, every composition also passes the subject to the suggestion lookup.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

// Dialog body for editing the ticket subject: title, divider, reply field, and save/discard buttons.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ShowEditSubjectDialog(
    onDismiss: () -> Unit, subject: String,
    getSuggestion: (String) -> MutableList<String>,
    onSave: (String) -> Unit,
    replyTextField: @Composable () -> Unit,
    onSelectionEffect: @Composable () -> Unit
) {
    // Keyed on subject, so a new subject replaces the state. The caret goes to the end: for "Login
    // issue" (11 characters) the selection is the collapsed range 11..11.
    val value by
        remember(subject) { mutableStateOf(TextFieldValue(subject, selection = TextRange(subject.length))) }
    // Read once here so it can serve as the remember key for the border-drawing lambda below,
    // which is rebuilt only when the theme color changes.
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor
    // Turning off the platform default width lets the content decide how wide the dialog is.
    // Turning off decorFitsSystemWindows lets the dialog window extend behind the system bars.
    BasicAlertDialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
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
                    height = 32.dp
                )

                // Discard uses the same callback as an outside tap or back press, so it closes
                // without saving.
                GetOutlinedButton(
                    stringResource(R.string.discard), onClick = onDismiss, modifier = Modifier,
                    height = 32.dp
                )

            }

        }
        // Called inside the dialog content, after the column, so any effect it runs belongs to the
        // dialog's composition.
        onSelectionEffect()
    }
    // LocalInspectionMode is true in Android Studio previews, so the lookup runs only on a device.
    // It runs on every composition of this function, and the list it returns is not used here.
    if(!LocalInspectionMode.current){
        getSuggestion.invoke(subject)

    }

}
