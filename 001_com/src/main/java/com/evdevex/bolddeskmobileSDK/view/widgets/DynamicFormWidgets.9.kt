/*
 * Renders one text input of a dynamic form and keeps its own text and error state in remembered
 * values. Every edit updates the shown text, passes the field index and new text to
 * updateCallBack, and then re-validates the text. Validation runs the checks in a fixed order:
 * required, URL, email and then the regex pattern. The first check that applies sets both the
 * error flag and its message. When isReadOnly is true, edits are ignored, the field is disabled
 * and the content is wrapped in ApplyReadOnlyOverlay.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Patterns
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.common.ApplyReadOnlyOverlay

/**
 * UI Components for Dynamic Form Rendering.
 *
 * @constructor Create empty Dynamic form widgets
 */
object DynamicFormWidgets {
    // Variables.
    private const val MANDATORY_FIELD_SYMBOL = "*"

    /**
     * Shows a themed TextField with a label, an optional note below it and an error row when
     * validation fails. The parent receives each change through updateCallBack(index, text), so
     * index must identify this field in the caller's list.
     */
    @Composable
    fun TextFieldWidget(
        label: String,
        value: Any?,
        errorMessage: String,
        isMandatory: Boolean,
        isSingleLineTextBox: Boolean,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        regexPattern: String? = null,
        isUrl: Boolean = false,
        noteMessage: String? = null,
        isValid: Boolean = true,
        isEmailField: Boolean = false,
        placeholder: String = "",
        errorInField: String = "",
        isReadOnly: Boolean = false,
    ) {
        // The remember has no key, so the text is seeded from value on first composition only. A
        // later, different value passed by the caller does not replace what the user has typed.
        val textValue = remember { mutableStateOf(value?.toString() ?: "") }
        // The error starts as false and is only recomputed in onTextChanged. An empty mandatory
        // field therefore shows no error until the user edits it.
        val localError = remember { mutableStateOf(false) }
        val localErrorMessage = remember { mutableStateOf("") }
        // This is seeded from isValid once, for the same reason as textValue, and it changes only
        // in the fifth validation branch.
        val isFieldValid = remember { mutableStateOf(isValid) }
        // stringResource is a composable call, so the messages are resolved here and not inside
        // the onTextChanged lambda, which runs outside composition.
        val fieldIsRequiredText = stringResource(R.string.field_is_required_text)
        val emailIDInvalidText = stringResource(R.string.email_id_invalid_text)
        val invalidFormatText = stringResource(R.string.invalid_format_text)
        val invalidUrlText = stringResource(R.string.invalid_url_text)
        val textFieldTextColor = if (isReadOnly) BoldDeskTheme.colors.textTertiaryColor
        else BoldDeskTheme.colors.textSecondaryColor
        // This FocusRequester is attached to the TextField below, where the clickable modifier
        // uses it to take focus on tap.
        val focusRequester = remember { FocusRequester() }

        // The when picks the first true branch, so the order decides which message wins. For
        // example, a mandatory URL field cleared to "" reports the required message and never
        // reaches the URL check. The text "abc" with isUrl set reports invalid URL, and
        // regexPattern is then not tested.
        val onTextChanged: (String) -> Unit = { newValue ->
            textValue.value = newValue
            updateCallBack(index, newValue)

            localError.value = when {
                isMandatory && textValue.value.isEmpty() -> {
                    // A non-empty errorMessage from the caller replaces the default required text.
                    // It is used in this branch only.
                    localErrorMessage.value = if (errorMessage.isEmpty()) fieldIsRequiredText else errorMessage
                    true
                }

                isUrl && textValue.value.isNotEmpty() -> {
                    // The URL is matched against the whole text with Android's WEB_URL pattern. An
                    // empty value never reaches this branch, so an empty optional URL field is not
                    // an error.
                    val isInvalidURL = !Patterns.WEB_URL.matcher(textValue.value).matches()
                    localErrorMessage.value = if (isInvalidURL) invalidUrlText else ""
                    isInvalidURL
                }

                isEmailField && textValue.value.isNotEmpty() -> {
                    // The email is checked with Android's EMAIL_ADDRESS pattern, and only when
                    // some text is present.
                    val isInvalidEmail = !android.util.Patterns.EMAIL_ADDRESS.matcher(textValue.value).matches()
                    localErrorMessage.value = if (isInvalidEmail) emailIDInvalidText else ""
                    isInvalidEmail
                }

                regexPattern != null && textValue.value.isNotEmpty() -> {
                    // The pattern is compiled again on each keystroke, and matches() requires the
                    // entire text to fit. For example, the pattern "\\d+" with "12a" fails and
                    // shows the invalid format message.
                    val isInvalidRegex = !Regex(regexPattern).matches(textValue.value)
                    localErrorMessage.value = if (isInvalidRegex) invalidFormatText else ""
                    isInvalidRegex
                }

                // This branch is reached for non-empty text in a field that started with isValid
                // false and has no URL flag and no pattern. It marks the field valid, so later
                // edits fall to the else branch. Both branches report no error.
                !isFieldValid.value && textValue.value.isNotEmpty() && !isUrl && regexPattern == null -> {
                    localErrorMessage.value = ""
                    isFieldValid.value = true
                    false
                }

                else -> {
                    // This covers empty optional fields and any text with no applicable check. It
                    // clears a message left by an earlier failure.
                    localErrorMessage.value = ""
                    false
                }
            }
        }

        Column(modifier = Modifier.padding(8.dp)) {
            // When isReadOnly is true, the overlay wraps the whole input, including the note and
            // the error row.
            ApplyReadOnlyOverlay(
                isReadOnly
            ) {
                Column {
                    // The TextField shows textValue and not the value parameter, so the shown text
                    // follows local edits.
                    TextField(
                        value = textValue.value,
                        onValueChange = if (isReadOnly) { _ -> } else onTextChanged,
                        modifier = Modifier.fillMaxWidth()
                            .focusRequester(focusRequester)
                            .clickable {
                                // A tap anywhere on the field requests focus through the shared
                                // FocusRequester.
                                focusRequester.requestFocus()
                            },
                        maxLines = if (isSingleLineTextBox) 1 else Int.MAX_VALUE,
                        placeholder = {
                            Text(
                                text = placeholder,
                                color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        },
                        label = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // The label text and the optional asterisk sit in one row, spaced
                                // 4dp apart.
                                Text(
                                    text = label,
                                    color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f),
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                                // The asterisk appears only for mandatory fields and uses the
                                // error colour.
                                if (isMandatory) {
                                    Text(
                                        text = MANDATORY_FIELD_SYMBOL,
                                        color = BoldDeskTheme.colors.errorColor,
                                    )
                                }
                            }
                        },
                        isError = localError.value,
                        singleLine = isSingleLineTextBox,
                        enabled = !isReadOnly,
                        textStyle = TextStyle(
                            fontWeight = FontWeight.Normal,
                            fontSize = MaterialTheme.typography.bodyLarge.fontSize,
                        ),
                        interactionSource = remember { MutableInteractionSource() },
                        colors = TextFieldDefaults.colors(
                            focusedContainerColor = BoldDeskTheme.colors.cardColor,
                            unfocusedContainerColor = BoldDeskTheme.colors.cardColor,
                            disabledContainerColor = BoldDeskTheme.colors.cardColor,
                            errorContainerColor = BoldDeskTheme.colors.cardColor,
                            focusedPlaceholderColor = BoldDeskTheme.colors.textPlaceHolderColor,
                            unfocusedPlaceholderColor = BoldDeskTheme.colors.textPlaceHolderColor,
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent,
                            disabledIndicatorColor = Color.Transparent,
                            errorIndicatorColor = Color.Transparent,
                            focusedTextColor = textFieldTextColor,
                            unfocusedTextColor = textFieldTextColor,
                            disabledTextColor = textFieldTextColor,
                            errorTextColor = textFieldTextColor,
                            focusedPrefixColor = BoldDeskTheme.colors.textColor,
                            unfocusedPrefixColor = BoldDeskTheme.colors.textColor,
                            focusedSuffixColor = BoldDeskTheme.colors.textPlaceHolderColor,
                            unfocusedSuffixColor = BoldDeskTheme.colors.textPlaceHolderColor,
                            focusedSupportingTextColor = BoldDeskTheme.colors.textTertiaryColor,
                            unfocusedSupportingTextColor = BoldDeskTheme.colors.textTertiaryColor,
                            disabledSupportingTextColor = BoldDeskTheme.colors.textTertiaryColor,
                            errorSupportingTextColor = BoldDeskTheme.colors.errorColor,
                            focusedLabelColor = BoldDeskTheme.colors.textPlaceHolderColor,
                            unfocusedLabelColor = BoldDeskTheme.colors.textPlaceHolderColor,
                            disabledLabelColor = BoldDeskTheme.colors.approvalIconColor,
                            errorLabelColor = BoldDeskTheme.colors.approvalIconColor,
                            cursorColor = BoldDeskTheme.colors.navigationColor,
                            selectionColors = TextSelectionColors(
                                handleColor = BoldDeskTheme.colors.navigationColor,
                                backgroundColor = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.4f),
                            ),
                        ),
                        shape = RoundedCornerShape(8.dp),
                    )

                    // The note is drawn whenever it is not null, including an empty string. It
                    // also stays visible while an error is shown.
                    if (noteMessage != null) Text(
                        text = noteMessage,
                        color = BoldDeskTheme.colors.writeCommentColor,
                        style = MaterialTheme.typography.bodySmall,
                    )

                    // The row needs both the flag and a message. The URL, email and regex branches
                    // set the message to "" exactly when they report no error, so these branches
                    // keep the flag and the message in step.
                    if (localError.value && localErrorMessage.value.isNotEmpty()) {
                        Row(
                            verticalAlignment = Alignment.Top,
                            modifier = Modifier.padding(start = 8.dp, top = 8.dp),
                        ) {
                            // This is a 14dp error icon drawn in the theme's error colour, placed
                            // before the message text.
                            Icon(
                                painter = painterResource(R.drawable.ic_error),
                                tint = BoldDeskTheme.colors.errorColor,
                                contentDescription = "Error Icon",
                                modifier = Modifier.size(14.dp),
                            )

                            // The message text is indented 5dp from the icon and shown in the
                            // labelSmall style.
                            Text(
                                text = localErrorMessage.value,
                                color = BoldDeskTheme.colors.errorColor,
                                style = MaterialTheme.typography.labelSmall,
                                modifier = Modifier.padding(start = 5.dp),
                            )
                        }
                    }
                }
            }
        }
    }

}
