package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Patterns
import androidx.compose.ui.focus.FocusManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator

// Private helpers of the dynamic form widgets: the handlers that run when a field changes.
object DynamicFormWidgets {

    private fun checkboxClickHandler(
        focusManager: FocusManager,
        updateCallBack: (Int, Boolean) -> (Unit),
        index: Int,
        checked: Boolean
    ) {
        // Focus is cleared before the checkbox value is reported.
        focusManager.clearFocus()
        updateCallBack(index, checked)
    }

    private fun onDateSelected(
        updateCallBack: (Int, Long) -> (Unit),
        index: Int,
        dateMillis: Long?
    ) {
        // A null selection leaves the field unchanged and skips the callback.
        dateMillis?.let {
            updateCallBack(index, it)
        }
    }

    private fun onDateTimeSelected(
        updateCallBack: (Int, DateTime) -> Unit,
        index: Int,
        showPickerState: MutableState<Boolean>,
        newDateTime: DateTime
    ) {
        updateCallBack(index, newDateTime)
        // The picker closes only after the new value has been reported.
        showPickerState.value = false
    }

    private fun onTextChanged(
        text: String,
        updateCallBack: (Int, String) -> (Unit),
        index: Int,
        isMandatory: Boolean,
        errorMessage: String,
        isUrl: Boolean,
        invalidUrlText: String,
        isEmailField: Boolean,
        emailIDInvalidText: String,
        isPhoneNumberValidationRequired: Boolean,
        phoneNumberValidator: PhoneNumberValidator,
        inValidPhoneNumber: String,
        regexPattern: String?,
        invalidFormatText: String,
        additionalFieldValidation: AdditionalFieldValidation?,
        textFieldValueState: MutableState<String>,
        fieldIsRequiredText: String,
        localErrorMessageState: MutableState<String>,
        inValidNumberOrOutOfRange: String,
        isFieldValidState: MutableState<Boolean>,
        localErrorState: MutableState<Boolean>
    ) {
        var textFieldValue by textFieldValueState
        var localErrorMessage by localErrorMessageState
        var isFieldValid by isFieldValidState
        var localError by localErrorState

        // The new text is stored and reported before validation, so invalid input still reaches
        // the callback.
        textFieldValue = text
        updateCallBack(index, text)

        // Only the first matching rule runs, in this order: required, URL, email, phone, regex,
        // range. Empty text is an error only when mandatory.
        if (isMandatory && textFieldValue.isEmpty()) {
            localErrorMessage = errorMessage.ifEmpty {
                fieldIsRequiredText
            }
            localError = true
        } else if (isUrl && textFieldValue.isNotEmpty()) {
            val isValidUrl = Patterns.WEB_URL.matcher(textFieldValue).matches()
            localErrorMessage = if (!isValidUrl) {
                invalidUrlText
            } else {
                ""
            }
            localError = !isValidUrl
        } else if (isEmailField && textFieldValue.isNotEmpty()) {
            val isValidEmail = Patterns.EMAIL_ADDRESS.matcher(textFieldValue).matches()
            localErrorMessage = if (!isValidEmail) {
                emailIDInvalidText
            } else {
                ""
            }
            localError = !isValidEmail
        } else if (isPhoneNumberValidationRequired && textFieldValue.isNotEmpty()) {
            val isValidNumber =
                phoneNumberValidator.validatePhoneNumber(textFieldValue)
            localErrorMessage = if (!isValidNumber) {
                inValidPhoneNumber
            } else {
                ""
            }
            localError = !isValidNumber
        } else if (regexPattern != null && textFieldValue.isNotEmpty()) {
            val isValid = regexPattern.toRegex().matches(textFieldValue)
            localErrorMessage = if (!isValid) invalidFormatText else ""
            localError = !isValid
        } else if (additionalFieldValidation != null && textFieldValue.isNotEmpty()) {
            val maxValue = additionalFieldValidation.maxValue
            val minValue = additionalFieldValidation.minValue
            if (maxValue !== null) {
                // Text that is not a whole number counts as 0, so "abc" passes a maximum of 10 but
                // fails a minimum of 5.
                localError = (textFieldValue.toLongOrNull()
                    ?: 0L) > maxValue.toLong()
                if (localError) {
                    localErrorMessage = errorMessage.ifEmpty { inValidNumberOrOutOfRange }
                    // Leaves early so the minimum check cannot clear an error already set for
                    // exceeding the maximum.
                    return
                }
            }
            if (minValue != null) {
                localError = (textFieldValue.toLongOrNull()
                    ?: 0L) < minValue.toLong()
                localErrorMessage = if (localError) {
                    errorMessage.ifEmpty { inValidNumberOrOutOfRange }
                } else {
                    ""
                }
            } else {
                // No minimum, and any maximum was met, so the range check passes.
                localError = false
                localErrorMessage = ""
            }
        } else if (!isFieldValid && textFieldValue.isNotEmpty() && !isUrl && regexPattern == null) {
            localError = false
            localErrorMessage = ""
            isFieldValid = true
        } else {
            localError = false
            localErrorMessage = ""
        }
    }

}
