package com.evdevex.bolddeskmobileSDK.view.widgets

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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

// TextFieldWidget draws a form text field with its validation state, note and
// error text, and switches to a tablet variant off mobile.
object DynamicFormWidgets {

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
        // Keyed on value, so a new value from the caller resets the typed text; a value that is
        // not a String shows as empty.
        val textValue = remember(value) { mutableStateOf((value as? String) ?: "") }

        // Local error state
        val localError = remember { mutableStateOf(false) }
        // Not keyed, so this holds the errorMessage from the first composition; later changes
        // reach it only through the effects or onValueChanged.
        val localErrorMessage = remember { mutableStateOf(errorMessage) }
        // stringResource works only during composition, so the texts are read here and passed to
        // the effects and the change handler as plain strings.
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val invalidUrlText = stringResource(R.string.invalidUrl)
        val invalidFormatText = stringResource(R.string.invalidFormat)
        val emailIDInvalidText = stringResource(R.string.emailIdInnValid)
        // Seeded once from isValid; after that only requiredFieldEffect and onValueChanged change
        // it.
        val isFieldValid = remember { mutableStateOf(isValid) }

        // Runs on first composition and again each time isValid changes, so an outside validation
        // pass can raise the required-field error.
        LaunchedEffect(isValid) {
            requiredFieldEffect(
                isValid = isValid,
                fieldIsRequiredText = fieldIsRequiredText,
                isFieldValid = isFieldValid,
                localErrorMessage = localErrorMessage,
                localError = localError
            )
        }

        // Runs on first composition and whenever errorInField changes, so an error from outside
        // the field shows without user input.
        LaunchedEffect(errorInField) {
            errorFieldEffect(
                errorInField = errorInField,
                localErrorMessage = localErrorMessage,
                localError = localError
            )
        }

        // The tablet variant receives the raw parameters and does not read the local state built
        // above.
        if (ResponsiveDeviceInfo.isMobile()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Reading the state here recomposes the field whenever textValue changes.
                val fieldText = textValue.value
                // The field shows textValue, so typed text appears only once onValueChanged writes
                // it there; validation and the callback to the caller run in the same step.
                OutlinedTextField(
                    value = fieldText,
                    onValueChange = { newValue ->
                        onValueChanged(
                            updateCallBack = updateCallBack,
                            index = index,
                            isMandatory = isMandatory,
                            errorMessage = errorMessage,
                            isUrl = isUrl,
                            invalidUrlText = invalidUrlText,
                            isEmailField = isEmailField,
                            emailIDInvalidText = emailIDInvalidText,
                            regexPattern = regexPattern,
                            invalidFormatText = invalidFormatText,
                            textValue = textValue,
                            fieldIsRequiredText = fieldIsRequiredText,
                            localErrorMessage = localErrorMessage,
                            isFieldValid = isFieldValid,
                            localError = localError,
                            value = newValue
                        )
                    },
                    // Use issingleline property
                    minLines = if (!isSingleLineTextBox) 7 else 1,
                    enabled = !isReadOnly,
                    isError = localError.value,
                    label = { labelContent(label, isMandatory) },
                    placeholder = { placeholderContent(placeholder) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = OutlinedTextFieldDefaults.shape,
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = if (isUrl) KeyboardType.Uri else if (isEmailField) KeyboardType.Email else KeyboardType.Text
                    ),
                    singleLine = isSingleLineTextBox,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor
                    ),
                )

                // Null and empty notes both take no space.
                if (!noteMessage.isNullOrEmpty()) {
                    // Show note message when provided
                    Text(
                        text = noteMessage,
                        color = BoldDeskTheme.colors.textTertiaryColor.copy(0.7f),
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

                // Error text needs both the flag and a non-empty message; with the flag alone only
                // the field border shows the error.
                if (localError.value && localErrorMessage.value.isNullOrEmpty().not()) {
                    // Display error message below the text field
                    Text(
                        text = localErrorMessage.value.orEmpty(),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

            }
        } else {
            /* Tablet Views */
            CustomTextFieldForTablet(
                value = value,
                label = label,
                errorInField = errorMessage,
                isMandatory = isMandatory,
                placeHolder = placeholder,
                index = index,
                updateCallBack = updateCallBack,
                regexPattern = regexPattern,
                isUrl = isUrl,
                noteMessage = noteMessage,
                isValid = isValid,
                isEmail = isEmailField,
                errorFieldMessage = errorInField,
                enableSingleLineText = isSingleLineTextBox,
                isReadOnly = isReadOnly
            )
        }
    }

}
