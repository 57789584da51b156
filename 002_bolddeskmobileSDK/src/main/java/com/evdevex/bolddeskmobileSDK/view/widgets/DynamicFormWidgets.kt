/*
 * Renders one text input of a dynamic form as a Compose composable that keeps its own text, error
 * flag and error message in remembered state. Two effects pull error state from the caller:
 * isValid forces or clears the required-field error, and errorInField shows or hides an error
 * supplied from outside. Each edit is checked in a fixed order (required, URL, email, regex) and
 * the first failing check sets the message. Every edit is reported through updateCallBack with the
 * field's index, valid or not. On devices that ResponsiveDeviceInfo does not treat as mobile, all
 * inputs go to CustomTextFieldForTablet instead.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

object DynamicFormWidgets {

    /**
     * Labelled form text field with validation state and an optional note; tablets get
     * the tablet variant instead.
     */
    @Composable
    fun TextFieldWidget(
        label: String,
        value: Any?,
        errorMessage: String? = "",
        isMandatory: Boolean = false,
        isSingleLineTextBox: Boolean = true,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        regexPattern: String? = null,
        isUrl: Boolean = false,
        noteMessage: String? = "",
        isValid: Boolean = true,
        isEmailField: Boolean = false,
        placeholder: String? = "",
        errorInField: String? = "",
        isReadOnly: Boolean = false
    ) {
        // Any non-String value, including null or a number such as 42, starts the field empty.
        val text = value as? String ?: ""
        // With no remember keys this is captured once, so a later different value from the caller
        // does not replace what the field shows.
        val textValue = remember { mutableStateOf(text) }
        val localError = remember { mutableStateOf(false) }
        // The message starts as errorMessage, but localError is false, so it is not displayed
        // until an effect or an edit raises the flag.
        val localErrorMessage = remember { mutableStateOf(errorMessage) }
        // stringResource is composable, so the texts are resolved here and captured by the lambdas
        // and effects below, which cannot call it themselves.
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val invalidUrlText = stringResource(R.string.invalidUrl)
        val invalidFormatText = stringResource(R.string.invalidFormat)
        val emailIDInvalidText = stringResource(R.string.emailIdInnValid)

        val isFieldValid = remember { mutableStateOf(isValid) }

        // Runs on first composition and whenever isValid changes. On true it clears the error only
        // when the shown message is the required text, so a URL, email or format error stays
        // visible.
        LaunchedEffect(isValid) {
            if (!isValid) {
                isFieldValid.value = false
                localErrorMessage.value = fieldIsRequiredText
                localError.value = true
            } else {
                isFieldValid.value = true
                if (localErrorMessage.value == fieldIsRequiredText) {
                    localErrorMessage.value = null
                    localError.value = false
                }
            }
        }

        // Also runs on first composition. A null or empty value lowers the error flag unless the
        // required error is shown, and any non-empty text is shown as the error.
        LaunchedEffect(errorInField) {
            if (!errorInField.isNullOrEmpty() || localErrorMessage.value != fieldIsRequiredText) {
                localErrorMessage.value = errorInField
                localError.value = !errorInField.isNullOrEmpty()
            }
        }

        if (ResponsiveDeviceInfo.isMobile()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                OutlinedTextField(
                    value = textValue.value,
                    onValueChange = { newText ->
                        textValue.value = newText
                        when {
                            // The when picks the first matching branch. An empty mandatory field
                            // therefore always reports "required", even if it has a URL, email or
                            // regex rule.
                            isMandatory && newText.isEmpty() -> {
                                isFieldValid.value = false
                                localError.value = true
                                localErrorMessage.value = fieldIsRequiredText
                                updateCallBack(index, newText)
                            }

                            // The isNotEmpty guard lets an empty optional field pass the URL and
                            // email checks.
                            isUrl && newText.isNotEmpty() && !Patterns.WEB_URL.matcher(newText)
                                .matches() -> {
                                isFieldValid.value = false
                                localError.value = true
                                localErrorMessage.value = invalidUrlText
                                updateCallBack(index, newText)
                            }

                            isEmailField && newText.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(
                                newText
                            ).matches() -> {
                                isFieldValid.value = false
                                localError.value = true
                                localErrorMessage.value = emailIDInvalidText
                                updateCallBack(index, newText)
                            }

                            // No emptiness guard here, so with pattern "[0-9]{3}" an empty
                            // optional field fails. Regex.matches needs the whole text to match,
                            // so "1234" also fails and "123" passes.
                            !regexPattern.isNullOrEmpty() && !Regex(
                                regexPattern
                            ).matches(newText) -> {
                                isFieldValid.value = false
                                localError.value = true
                                // A caller-supplied errorMessage replaces the generic
                                // invalid-format text only for regex failures.
                                localErrorMessage.value =
                                    if (errorMessage.isNullOrEmpty()) invalidFormatText else errorMessage
                                updateCallBack(index, newText)
                            }

                            else -> {
                                // Reached when no rule fails: the flag and message are cleared so
                                // the error line below disappears.
                                isFieldValid.value = true
                                localError.value = false
                                localErrorMessage.value = null
                                updateCallBack(index, newText)
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = isSingleLineTextBox,
                    minLines = if (isSingleLineTextBox) 1 else 7,
                    isError = localError.value,
                    enabled = !isReadOnly,
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = if (isUrl) KeyboardType.Uri else if (isEmailField) KeyboardType.Email else KeyboardType.Text),
                    shape = OutlinedTextFieldDefaults.shape,
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor,
                    ),
                    label = {
                        Text(
                            text = buildAnnotatedString {
                                append(label)
                                // Mandatory fields get " *" after the label, so "Name" shows as
                                // "Name *".
                                if (isMandatory) {
                                    append(" *")
                                }
                            },
                            style = MaterialTheme.typography.bodyMedium
                        )
                    },
                    placeholder = {
                        Text(
                            text = placeholder ?: "",
                            modifier = Modifier.fillMaxWidth(),
                            color = BoldDeskTheme.colors.accentColor.copy(alpha = 0.5f),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                )

                // The note is shown only for a non-null, non-empty message and sits above any
                // error text.
                if (noteMessage?.isNotEmpty() == true) {
                    Text(
                        text = noteMessage,
                        color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f),
                        modifier = Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.labelSmall
                    )
                }

                // Both the flag and a non-empty message are required, so an error raised with a
                // null message shows only the red outline.
                if (localError.value && !localErrorMessage.value.isNullOrEmpty()) {
                    Text(
                        text = localErrorMessage.value ?: "",
                        color = BoldDeskTheme.colors.errorColor,
                        modifier = Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        } else {
            // The tablet variant gets the same inputs: value and label first, then the rest
            // positionally up to isValid, and the last four by name.
            CustomTextFieldForTablet(
                value,
                label,
                errorMessage,
                isMandatory,
                placeholder,
                index,
                updateCallBack,
                regexPattern,
                isUrl,
                noteMessage,
                isValid,
                isEmailField = isEmailField,
                errorInField = errorInField,
                isSingleLineTextBox = isSingleLineTextBox,
                isReadOnly = isReadOnly
            )
        }
    }
}
