/*
 * Renders the feedback form as a single lazy-list item. All input lives in MutableState objects
 * owned by the caller, and this function only reads and writes them. Each widget shows the current
 * state value and writes changes back through a remembered lambda. The caller therefore sees the
 * chosen reasons, comment, email and contact choice whenever it reads those states.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets

// Form item of the feedback dialog: the heading, the dislike reason checkboxes, the comment and
// email fields and the contact checkbox.
@Composable
private fun LazyItemScope.feedbackFormItem(
    isMobile: Boolean,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
){
    // Heading sits above the reason checkboxes, with 16dp below it and no top padding.
    Text(
        text = stringResource(R.string.helpUsImproveThisPageText),
        modifier = Modifier
            .padding(
                start = 12.dp, top = 0.dp,
                bottom = 16.dp
            )
            .fillMaxWidth(),
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.bodyLarge.copy(
            color = BoldDeskTheme.colors.textSecondaryColor,
            fontSize = FontSize.xlarge,
            fontWeight = FontWeight.W600
        )
    )
    // These localized strings are both the checkbox labels and the values stored in
    // selectedFeedbackMessages. The recorded reasons therefore follow the display language, and
    // changing a resource string changes what gets stored.
    val checkboxTextList = listOf(
        stringResource(R.string.correctInAccurateText),
        stringResource(R.string.improveIllustrationsText),
        stringResource(R.string.fixTyposText),
        stringResource(R.string.needMoreInformationText),
        stringResource(R.string.outdatedCodeSamplesText)
    )
    // A checkbox is ticked only when its exact label text is in the selected list.
    checkboxTextList.forEach { checkboxText ->
        val isDislikeReasonSelected = selectedFeedbackMessages.value.contains(checkboxText)
        // Keyed on the label so each checkbox keeps its own lambda across recompositions. It reads
        // selectedFeedbackMessages.value when called, so it never works on a stale list. Example:
        // with ["A"] selected, ticking "B" gives ["A", "B"], and then unticking "A" gives ["B"].
        val onValueChange: (Int, Boolean) -> Unit = remember(checkboxText) {
            { _: Int, value: Boolean ->
                selectedFeedbackMessages.value =
                    if (value) selectedFeedbackMessages.value + checkboxText
                    else selectedFeedbackMessages.value - checkboxText
            }
        }
        // The Int handed back to onValueChange is ignored, so the 0 passed here does not affect
        // the result.
        DynamicFormWidgets.CheckboxWidget(
            checkboxText,
            isDislikeReasonSelected,
            false,
            0,
            onValueChange
        )
    }
    // The comment and email fields are wrapped in boxes with 6dp side padding.
    Spacer(Modifier.height(12.dp))
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val commentLabel = stringResource(R.string.comments)
        val commentValue = commentText.value
        // Remembered without keys, so the lambda is built once and writes to the commentText
        // object captured at that time. This relies on the caller passing the same MutableState
        // across recompositions.
        val onCommentChange: (Int, String) -> Unit = remember {
            { _: Int, value: String ->
                commentText.value = value
            }
        }
        DynamicFormWidgets.TextFieldWidget(
            label = commentLabel,
            value = commentValue,
            isEmail = false,
            isPhone = false,
            focusedIndex = 0,
            onValueChange = onCommentChange,
            hintText = stringResource(R.string.enterText)
        )
    }
    // The gap between the comment and email fields is 16dp on mobile and 24dp otherwise.
    Spacer(Modifier.height(if (isMobile) 16.dp else 24.dp))
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val emailLabel = stringResource(R.string.emailAddressText)
        val emailValue = emailText.value
        // Same once-built pattern as the comment field, tied to the first emailText object
        // received.
        val onEmailChange: (Int, String) -> Unit = remember {
            { _: Int, value: String ->
                emailText.value = value
            }
        }
        // Unlike the comment field, this field is flagged as an email input and kept to one line.
        DynamicFormWidgets.TextFieldWidget(
            label = emailLabel,
            value = emailValue,
            isEmail = true,
            focusedIndex = 0,
            onValueChange = onEmailChange,
            singleLine = true,
            hintText = stringResource(R.string.enterText)
        )
    }
    Spacer(Modifier.height(12.dp))
    val contactUserLabel = stringResource(R.string.canContactText)
    val contactUserValue = canContactUser.value
    // Writes the checkbox value straight into canContactUser and ignores the Int index.
    val onCanContactChange: (Int, Boolean) -> Unit = remember {
        { _: Int, value: Boolean ->
            canContactUser.value = value
        }
    }
    // The contact checkbox is drawn last, below the email field.
    DynamicFormWidgets.CheckboxWidget(
        contactUserLabel,
        contactUserValue,
        false,
        0,
        onCanContactChange
    )

}
