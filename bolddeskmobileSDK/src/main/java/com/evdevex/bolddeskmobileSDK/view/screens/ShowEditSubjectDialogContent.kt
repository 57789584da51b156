/*
 * Builds the pieces of an edit-subject dialog in Compose: a dimmed scrim that closes the dialog on
 * tap, a save label for the app bar, and a column that stacks that app bar over a field supplied
 * by the caller. The save label and the caller's field are tied together only by the shared
 * MutableState<TextFieldValue>. The label reads it both to pick its colour and to hand the text to
 * onSave. The scrim clears animateTrigger before calling onDismiss, while the app bar's callback
 * only calls onDismiss.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar

// Parts of the edit-subject dialog on the Ticket details screen: the tap-to-dismiss scrim,
// the save label and the content column.

/**
 * Dimmed full-screen scrim behind the edit-subject dialog; a tap on it dismisses the dialog.
 */
@Composable
internal fun AnimatedVisibilityScope.buildFadeContent(
    onDismiss: () -> Unit,
    animateTrigger: MutableState<Boolean>,
) {
    // Black at 0.32 alpha dims whatever lies beneath while still filling the whole screen.
    Box(
        Modifier
            .fillMaxSize()
            .background(color = Color.Black.copy(alpha = 0.32f))
            .pointerInput(Unit) {
                detectTapGestures(
                    onTap = {
                        animateTrigger.value = false
                        onDismiss()
                    },
                )
            },
    )
}

/**
 * Returns the offset unchanged, so a full width of 300 gives 300.
 */
private fun enterOffset(it: Int): Int {
    return it
}

/**
 * Same identity mapping as enterOffset: an input of 300 returns 300.
 */
private fun exitOffset(it: Int): Int {
    return it
}

/**
 * Save label shown in the app bar of the edit-subject dialog.
 *
 * Its colour shows whether the text in [value] differs from [subject]. Tapping it passes
 * the current text to [onSave].
 */
@Composable
private fun EditSubjectSaveLabel(
    subject: String,
    onSave: (String) -> Unit,
    value: MutableState<TextFieldValue>,
) {
    Text(
        text = stringResource(R.string.save),
        modifier = Modifier.clickable {
            // Only the text is passed on; selection and composition in the TextFieldValue are
            // dropped. Tapping saves even when the text equals subject.
            onSave.invoke(value.value.text)
        },
        style = MaterialTheme.typography.labelSmall.copy(
            color = if (value.value.text != subject) {
                if (isTextDarkColor()) {
                    BoldDeskTheme.colors.appbarLightContentColor
                } else {
                    BoldDeskTheme.colors.accentColor
                }
            } else if (isTextDarkColor()) {
                BoldDeskTheme.colors.appbarLightContentColor.copy(alpha = 0.5f)
            } else {
                BoldDeskTheme.colors.textPrimaryColor
            },
            fontWeight = FontWeight.W600,
        ),
    )
}

/**
 * Content of the edit-subject dialog: a [TabletCenterAppBar] titled with the edit-subject
 * string and carrying the save label, followed by the subject input field.
 */
@Composable
internal fun ShowEditSubjectDialogContent(
    onDismiss: () -> Unit,
    replyTextField: @Composable () -> Unit,
    subject: String,
    onSave: (String) -> Unit,
    value: MutableState<TextFieldValue>,
) {
    Column(modifier = Modifier.fillMaxSize()) {
        TabletCenterAppBar(
            stringResource(R.string.editSubject),
            actions = {
                EditSubjectSaveLabel(subject = subject, onSave = onSave, value = value)
            },
        ) {
            // The trailing lambda for TabletCenterAppBar calls onDismiss without resetting any
            // animation trigger.
            onDismiss.invoke()
        }
        // The field gets no state from this column, so the save label only reacts if the field
        // updates the same value passed in here.
        replyTextField()
    }
}
