/*
 * Validates text entered into dynamically configured form fields and draws the label and
 * placeholder for them. On each text change, validateInput writes into MutableState holders owned
 * by the caller (text, error flag, error message, validity flag) and passes the field index and
 * new value to updateCallBack. The caller's text field therefore reads the same state that
 * validation sets. LabelContent and PlaceholderContent hold no state and take their colors from
 * BoldDeskTheme.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Patterns
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

object DynamicFormWidgets {

    // Stores the new value, reports it, then sets the error state from the first rule that applies.
    private fun validateInput(
        updateCallBack: (Int, String) -> Unit,
        index: Int,
        isMandatory: Boolean,
        errorMessage: String,
        isUrl: Boolean,
        invalidUrlText: String,
        isEmailField: Boolean,
        emailIDInvalidText: String,
        regexPattern: String?,
        invalidFormatText: String,
        textValue: MutableState<String>,
        fieldIsRequiredText: String,
        localErrorMessage: MutableState<String>,
        isFieldValid: MutableState<Boolean>,
        localError: MutableState<Boolean>,
        newValue: String
    ) {
        textValue.value = newValue
        // The callback gets the value before any check, so the caller receives invalid input as
        // well.
        updateCallBack(index, newValue)

        // Branch order matters: an empty mandatory field wins over format checks, and URL is
        // tested before email and regex, so a field flagged as both URL and email only gets the
        // URL check.
        localError.value = when {
            isMandatory && textValue.value.isEmpty() -> {
                // An empty errorMessage falls back to fieldIsRequiredText.
                localErrorMessage.value = errorMessage.ifEmpty { fieldIsRequiredText }
                true
            }

            isUrl && textValue.value.isNotEmpty() -> {
                val isValid = Patterns.WEB_URL.matcher(textValue.value).matches()
                localErrorMessage.value = if (!isValid) invalidUrlText else ""
                !isValid
            }

            isEmailField && textValue.value.isNotEmpty() -> {
                val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(textValue.value).matches()
                localErrorMessage.value = if (!isEmailValid) emailIDInvalidText else ""
                !isEmailValid
            }

            regexPattern != null && textValue.value.isNotEmpty() -> {
                // matches needs the whole text to fit the pattern, not just a substring.
                val isValid = regexPattern.toRegex().matches(textValue.value)
                localErrorMessage.value = if (!isValid) invalidFormatText else ""
                !isValid
            }

            // Reached only for a non-empty field with no URL, email or regex rule, and this is the
            // only place isFieldValid becomes true.
            !isFieldValid.value && textValue.value.isNotEmpty() && !isUrl && regexPattern == null -> {
                localErrorMessage.value = ""
                isFieldValid.value = true
                false
            }

            else -> {
                // Covers an empty optional field, or a field already marked valid, and clears any
                // earlier message.
                localErrorMessage.value = ""
                false
            }
        }
    }

    @Composable
    private fun LabelContent(label: String, isMandatory: Boolean) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = label,
                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = .7f)
            )
            // The spacer is added even when no asterisk follows.
            Spacer(modifier = Modifier.width(4.dp))
            if (isMandatory) {
                Text(
                    text = "*",
                    color = BoldDeskTheme.colors.errorColor
                )
            }
        }
    }

    @Composable
    private fun PlaceholderContent(placeholder: String) {
        Text(
            text = placeholder,
            color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = .7f),
            style = MaterialTheme.typography.bodyLarge
        )
    }

}
