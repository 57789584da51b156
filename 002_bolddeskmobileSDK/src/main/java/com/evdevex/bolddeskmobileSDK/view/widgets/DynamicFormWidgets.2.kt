/*
 * Shows a number entry field for a dynamic form. On mobile it draws an outlined text field with a
 * label, a placeholder, an optional note and error text; on other devices it passes the same
 * inputs to CustomTextFieldForTablet. The error flag and message are held in remembered state.
 * They are updated when isValid or errorInField change and on every keystroke. Each edit goes
 * through onNumberValueChanged, which reports the value through updateCallBack, sets the error
 * state and decides what text the field keeps.
 */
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

class DynamicFormWidgets {

    @Composable
    fun NumberFieldWidget(
        label: String,
        value: Any?,
        errorMessage: String? = "",
        isMandatory: Boolean = false,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        noteMessage: String? = "",
        isValid: Boolean = true,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        placeholder: String? = "",
        errorInField: String? = "",
        isReadOnly: Boolean = false,
    ) {
        // Used to show validation errors.
        var localError by remember { mutableStateOf(false) }
        // Seeded from errorMessage only on first composition, because remember has no key; later
        // changes to errorMessage do not reset it.
        var localErrorMessage by remember { mutableStateOf(errorMessage ?: "") }
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val inValidNumberOrOutOfRange = stringResource(id = R.string.inValidNumberOrOutOfRange)
        // Runs on first composition and again only when isValid changes. It passes the current
        // error state to requiredFieldValidation and writes the returned flag and message back
        // into local state.
        LaunchedEffect(isValid) {
            requiredFieldValidation(isValid, fieldIsRequiredText, localErrorMessage,localError  ) { validatedError, validatedErrorMessage ->
                localError = validatedError
                localErrorMessage = validatedErrorMessage
            }
        }
        // Keyed on errorInField, so an error pushed in from outside is applied each time that
        // value changes.
        LaunchedEffect(errorInField) {
            numberRangeValidation(errorInField, localErrorMessage, localError) { validatedError, validatedErrorMessage ->
                localError = validatedError
                localErrorMessage = validatedErrorMessage
            }
        }
        // Only the mobile branch uses the local state and onNumberValueChanged; the else branch
        // hands everything to the tablet widget.
        if (ResponsiveDeviceInfo.isMobile()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Starts from value only when value is a String, so an Int or null starts as empty
                // text. With no remember key, later changes to value do not update what the field
                // shows.
                var numberValue by remember { mutableStateOf(value as? String ?: "") }
                OutlinedTextField(
                    value = numberValue,
                    onValueChange = { newValue ->
                        onNumberValueChanged(
                            updateCallBack,
                            index,
                            isMandatory,
                            fieldIsRequiredText,
                            additionalFieldValidation,
                            errorMessage,
                            inValidNumberOrOutOfRange,
                            onNumberValueFieldChanged = { newValue ->
                                numberValue = newValue
                            },
                            onLocalErrorChanged = { error, message ->
                                localErrorMessage = message
                                localError = error
                            },
                            newValue
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isReadOnly,
                    label = {
                        NumberFieldLabel(label, isMandatory)
                    },
                    placeholder = {
                        NumberFieldPlaceholder(placeholder)
                    },
                    isError = localError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor
                    )
                )
                // Note message
                if(noteMessage!!.isNotEmpty()) {
                    Text(
                        text = noteMessage,
                        modifier = Modifier.padding(top = 4.dp),
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Both conditions are needed, so an error flag with an empty message only colours
                // the field red.
                if (localError && localErrorMessage.isNotEmpty()) {
                    Text(
                        text = localErrorMessage,
                        modifier = Modifier.padding(top = 4.dp),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        } else {
                CustomTextFieldForTablet(value, label, errorMessage, isMandatory, placeholder, index, updateCallBack, noteMessage = noteMessage, isValid = isValid, isText = true, additionalFieldValidation = additionalFieldValidation, errorInField = errorInField, isReadOnly = isReadOnly )
        }
    }
}

@Composable
private fun NumberFieldPlaceholder(placeholder: String?) {
    // An empty placeholder falls back to the enterText string resource.
    if (placeholder!!.isNotEmpty()) {
        Text(
            text = placeholder,
            color = BoldDeskTheme.colors.textTertiaryColor
        )
    } else {
        Text(
            text = stringResource(id = R.string.enterText),
            color = BoldDeskTheme.colors.textTertiaryColor
        )
    }
}

@Composable
private fun NumberFieldLabel(label: String, isMandatory: Boolean) {
    // A mandatory field gets " *" appended and the primary colour, for example "Age" becomes "Age
    // *".
    Text(
        text = if (isMandatory) "$label *" else label,
        color = if (isMandatory) BoldDeskTheme.colors.primaryColor else BoldDeskTheme.colors.textTertiaryColor
    )
}

/**
 * Handles one edit and always ends by setting the field text. The value reported to updateCallBack
 * last is the one that stands. Example with min 1 and max 10: typing "15" reports "15" then "",
 * sets the inValidNumberOrOutOfRange error and keeps "15" in the field. Typing "7" reports "7" twice,
 * clears the error and keeps it.
 */
private fun onNumberValueChanged(
    updateCallBack: (Int, String) -> Unit,
    index: Int,
    isMandatory: Boolean,
    fieldIsRequiredText: String,
    additionalFieldValidation: AdditionalFieldValidation?,
    errorMessage: String?,
    inValidNumberOrOutOfRange: String,
    onNumberValueFieldChanged: (String) -> Unit,
    onLocalErrorChanged: (Boolean, String) -> Unit,
    newValue: String,
) {
    // Reports the raw text before any check; the rejecting branches below overwrite it with "".
    updateCallBack(index, newValue)
    // Validate if mandatory field is not empty
    if (isMandatory && newValue.isEmpty()) {
        onLocalErrorChanged(true, fieldIsRequiredText)
    } else if (newValue.isEmpty()) {
        onLocalErrorChanged(false, "")
    } else if (additionalFieldValidation?.validationMessage != null) {
        onLocalErrorChanged(true, errorMessage.toString())
    } else {
        onLocalErrorChanged(false, "")
    }
    // Empty input clears both the stored value and the field, then stops, so the range checks
    // never see an empty string.
    if (newValue.isEmpty()) {
        updateCallBack(index, "")
        onNumberValueFieldChanged("")
        return
    }
    // toIntOrNull returns null for text such as "-", "1.5" or a number beyond the Int range, so
    // that input goes to the final else branch.
    val numberValue = newValue.toIntOrNull()
    if (numberValue != null) {
        // A missing bound falls back to the Int limits, so with no validation settings only
        // parsing can reject a value.
        val min = additionalFieldValidation?.minNumericValue ?: Int.MIN_VALUE
        val max = additionalFieldValidation?.maxNumericValue ?: Int.MAX_VALUE
        // The range includes both ends, so min and max themselves are accepted.
        if (numberValue in min..max) {
            updateCallBack(index, newValue)
            onLocalErrorChanged(false, "")
            onNumberValueFieldChanged(newValue)
        } else {
            // An out-of-range number clears the stored value but keeps the visible text, so the
            // user can keep typing.
            updateCallBack(index, "")
            onLocalErrorChanged(true, inValidNumberOrOutOfRange)
            onNumberValueFieldChanged(newValue)
        }
    } else {
        // Text that cannot be parsed is treated the same as an out-of-range number: the value is
        // cleared and the range error is shown.
        updateCallBack(index, "")
        onLocalErrorChanged(true, inValidNumberOrOutOfRange)
        onNumberValueFieldChanged(newValue)
    }
}
