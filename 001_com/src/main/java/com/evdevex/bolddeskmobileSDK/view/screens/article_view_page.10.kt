/*
 * Renders a feedback form in a scrollable lazy column: a heading, one checkbox per reason, a
 * comment field, an email field shown only when AppConstants.authToken is empty, and a
 * contact-permission checkbox. The form values live in remembered Compose state inside this
 * composable. Each widget callback writes new values into that state, which recomposes the form.
 * Every DynamicFormWidgets call gets index 0, and each callback ignores the index it receives.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets

/**
 * Main composable for the feedback dialog
 */
@Composable
private fun FeedBackDialogWidget(
    isMobile: Boolean,
    onDismissRequest: () -> Unit,
    onSubmitClicked: (String, String, String, List<String>, Boolean, String) -> Unit,
) {
    // Mutable states for feedback form fields
    var selectedFeedbackMessages by remember { mutableStateOf(listOf<String>()) }
    // Holds the comment text. It starts empty and is replaced whole on every keystroke by the
    // comment field's callback.
    var commentText by remember { mutableStateOf("") }
    // Holds the email text. It is written only while the email field is shown, but it keeps its
    // value if the field is hidden.
    var emailText by remember { mutableStateOf("") }
    // Holds the contact-permission flag. It starts false, so contact is off until the user ticks
    // the box.
    var canContactUser by remember { mutableStateOf(false) }

    // All controls sit in a single item, so the lazy column treats the whole form as one block
    // that scrolls together.
    LazyColumn {
        // Feedback reason options, comment, email and contact permission
        item {
            Text(
                text = stringResource(R.string.helpUsImproveThisPageText),
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.xlarge,
                    fontWeight = FontWeight.W600
                ),
                textAlign = TextAlign.Start,
                modifier = Modifier
                    .padding(start = 12.dp, bottom = 16.dp)
                    .fillMaxWidth()
            )

            // Reason selection (multiple)
            val reasonTitles = listOf(
                stringResource(R.string.correctInAccurateText),
                stringResource(R.string.improveIllustrationsText),
                stringResource(R.string.fixTyposText),
                stringResource(R.string.needMoreInformationText),
                stringResource(R.string.outdatedCodeSamplesText)
            )
            val validReasons = reasonTitles
            for (reason in validReasons) {
                // A reason's checked state comes from list membership by string. If two titles
                // resolved to the same text, they would check and uncheck together.
                val isChecked = selectedFeedbackMessages.contains(reason)
                // The listener is keyed by the reason text, so a new title gets a new lambda. The
                // lambda reads selectedFeedbackMessages through the state delegate each time it
                // runs, so it always toggles against the current selection and not a captured
                // copy.
                val checkedChangeListener = remember(reason) {
                    // Toggles the reason in the current selection
                    { _: Int, _: Boolean ->
                        selectedFeedbackMessages = if (selectedFeedbackMessages.contains(reason)) {
                            // This builds a new list instead of mutating the old one, and
                            // assigning it back is what triggers recomposition. For example,
                            // tapping A on the list [A, B] leaves [B].
                            selectedFeedbackMessages - reason
                        } else {
                            // Appends the reason to the end, so the list keeps the order of taps.
                            // For example, tapping B on [A] gives [A, B].
                            selectedFeedbackMessages + reason
                        }
                    }
                }

                // The arguments are positional: label, checked state, a false flag, index 0 and
                // the toggle listener.
                DynamicFormWidgets.CheckboxWidget(
                    reason,
                    isChecked,
                    false,
                    0,
                    checkedChangeListener,
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Comment text field
            Box(modifier = Modifier.padding(horizontal = 6.dp), contentAlignment = Alignment.TopStart) {
                // The comment field is optional and multi-line, and it is bound both ways through
                // commentText.
                DynamicFormWidgets.TextFieldWidget(
                    label = stringResource(R.string.comments),
                    text = commentText,
                    isRequired = false,
                    isReadOnly = false,
                    index = 0,
                    onTextChange = remember {
                        { _: Int, newText: String -> commentText = newText }
                    },
                    singleLine = false,
                    placeholder = stringResource(R.string.enterText),
                )
            }

            // The gap is wider when isMobile is false: 16dp on mobile and 24dp otherwise.
            Spacer(modifier = Modifier.height(if (isMobile) 16.dp else 24.dp))

            // Email text field
            if (AppConstants.authToken.isEmpty()) {
                // The email field is composed only when authToken is empty, and in that case it is
                // marked required.
                Box(modifier = Modifier.padding(horizontal = 6.dp), contentAlignment = Alignment.TopStart) {
                    DynamicFormWidgets.TextFieldWidget(
                        label = stringResource(R.string.emailAddressText),
                        text = emailText,
                        isRequired = true,
                        index = 0,
                        onTextChange = remember {
                            { _: Int, newText: String -> emailText = newText }
                        },
                        singleLine = true,
                        placeholder = stringResource(R.string.enterText),
                    )
                }

                // This spacer is inside the same branch, so it disappears along with the email
                // field.
                Spacer(modifier = Modifier.height(12.dp))
            }

            // Contact permission checkbox
            DynamicFormWidgets.CheckboxWidget(
                stringResource(R.string.canContactText),
                canContactUser,
                false,
                0,
                remember {
                    { _: Int, isChecked: Boolean -> canContactUser = isChecked }
                },
            )
        }
    }
}
