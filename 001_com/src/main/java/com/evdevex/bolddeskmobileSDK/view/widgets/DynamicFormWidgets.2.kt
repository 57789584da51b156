package com.evdevex.bolddeskmobileSDK.view.widgets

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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

class DynamicFormWidgets {

    /**
     * A composable widget for numeric input using OutlinedTextField,
     * with phone number validation and indexed callback.
     */

    @Composable
    fun NumberFieldWidget(
        label: String,
        value: Any?,
        errorMessage: String? = "",
        isMandatory : Boolean = false,
        index: Int,
        updateCallBack: (index: Int, value: String?) -> Unit,
        noteMessage: String? = "",
        isValid: Boolean = true,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        placeholder: String? = "",
        errorInField: String? = "",
        isReadOnly : Boolean = false,
        isPhoneNumberValidationRequired: Boolean = false
    ) {
        var isError by remember { mutableStateOf(false) }
        // Seeded once from errorMessage. Later changes to that parameter do not update it, except
        // through the empty-field branch below.
        var localErrorMessage by remember { mutableStateOf(errorMessage) }
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val inValidNumberOrOutOfRange = stringResource(R.string.inValidNumberOrOutOfRange)
        val inValidPhoneNumber = stringResource(R.string.inValidPhoneNumber)
        // Remembered so one validator instance survives recomposition.
        val phoneNumberValidator = remember { PhoneNumberValidator() }

        // Runs whenever isValid changes, so the parent can flag an untouched field as required.
        // Returning to true does not clear the error here.
        LaunchedEffect(isValid) {
            if (!isValid) {
                isError = true
                localErrorMessage = fieldIsRequiredText
            }
        }

        // A non-empty errorInField replaces any local message. An empty or null value leaves the
        // current error state unchanged.
        LaunchedEffect(errorInField) {
            if (!errorInField.isNullOrEmpty()) {
                isError = true
                localErrorMessage = errorInField
            }
        }

        if (ResponsiveDeviceInfo.isMobile()) {
            // Mobile layout
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp)
            ) {
                // Keyed on value, so a new value from the caller resets the text. A non-String
                // value, such as a number, shows as an empty field.
                var numberValue by remember(value) { mutableStateOf(value as? String ?: "") }
                OutlinedTextField(
                    value = numberValue,
                    onValueChange = { newText ->
                        numberValue = newText
                        if (!isMandatory || newText.isNotEmpty() || !(additionalFieldValidation?.isNumberEmpty
                                ?: false) || numberValue.isEmpty()
                        ) {
                            // The error is cleared only when the caller passed a non-empty
                            // errorMessage. The checks below set a new message only while no error
                            // is showing, so an existing error keeps its text.
                            if (newText.isNotEmpty()) {
                                if (!errorMessage.isNullOrEmpty())
                                    isError = false
                                if (isPhoneNumberValidationRequired && !phoneNumberValidator.validatePhoneNumberInput(
                                        newText
                                    ) && !isError
                                ) {
                                    isError = true
                                    localErrorMessage = inValidPhoneNumber
                                } else if (newText.toDoubleOrNull() == null && !isError) {
                                    isError = true
                                    localErrorMessage = inValidNumberOrOutOfRange
                                }
                            } else if (isMandatory) {
                                // Show required field error if empty and mandatory
                                if (!isError) {
                                    isError = true
                                    localErrorMessage = fieldIsRequiredText
                                }
                            } else if (!isMandatory && isError && !errorMessage.isNullOrEmpty()) {
                                // A non-mandatory field that is emptied while in error shows the
                                // caller's errorMessage again instead of the last local one.
                                localErrorMessage = errorMessage
                            } else if (!isMandatory && newText.isEmpty() && errorMessage.isNullOrEmpty()) {
                                isError = false
                            }
                            // Runs on every edit, including invalid text, so the caller always
                            // receives the raw text.
                            updateCallBack(index, newText)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isReadOnly,
                    label = {
                        Text(
                            text = label + if (isMandatory) " *" else ""
                        )
                    },
                    placeholder = {
                        Text(
                            placeholder ?: ""
                        )
                    },
                    isError = isError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor,
                    )
                )

                // Show note message if present
                if (!noteMessage.isNullOrEmpty()) {
                    Text(
                        text = noteMessage,
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

                // Show error message if present
                if (isError && !localErrorMessage.isNullOrEmpty()) {
                    // The isNullOrEmpty check above guarantees a non-null value here.
                    Text(
                        text = localErrorMessage!!,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
        } else {
            // Non-mobile layouts hand the value, state and callback to the tablet field.
            // isNumberField selects number handling, and the local state above is not used.
            CustomTextFieldForTablet(
                value,
                label,
                errorMessage,
                isMandatory,
                placeholder,
                index,
                updateCallBack,
                noteMessage = noteMessage,
                isValid = isValid,
                isNumberField = true,
                additionalFieldValidation = additionalFieldValidation,
                errorInField = errorInField,
                isReadOnly = isReadOnly,
                isPhoneNumberValidationRequired = isPhoneNumberValidationRequired
            )
        }
    }
}
