package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.layout.Arrangement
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
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator

object DynamicFormWidgets {

    // ===== Local state/validation helpers for NumberField =====

    private fun readLocalError(localError: MutableState<Boolean>): Boolean = localError.value
    private fun writeLocalError(localError: MutableState<Boolean>, v: Boolean) { localError.value = v }

    private fun readLocalErrorMessage(localErrorMessage: MutableState<String>): String = localErrorMessage.value
    private fun writeLocalErrorMessage(localErrorMessage: MutableState<String>, v: String) { localErrorMessage.value = v }

    private fun readNumberValue(numberValue: MutableState<String>): String = numberValue.value
    private fun writeNumberValue(numberValue: MutableState<String>, v: String) { numberValue.value = v }

    private fun numberFieldValueChanged(
        updateCallBack: (Int, String) -> Unit,
        fieldControlModelIndex: Int,
        isMandatory: Boolean,
        fieldIsRequiredErrorMessage: String,
        additionalFieldValidation: AdditionalFieldValidation?,
        errorMessage: String,
        isPhoneNumberValidationRequired: Boolean,
        phoneNumberValidator: PhoneNumberValidator,
        inValidPhoneNumberErrorMessage: String,
        numberValue: MutableState<String>,
        localErrorMessage: MutableState<String>,
        inValidNumberOrOutOfRange: String,
        localError: MutableState<Boolean>,
        it: String
    ) {
        writeNumberValue(numberValue, it)
        // The caller gets the raw text before validation, so invalid values are still passed
        // upward.
        updateCallBack(fieldControlModelIndex, it)
        // Validation
        val error = when {
            // The required check comes first, so an empty mandatory field always shows the
            // required message, whatever the bounds or phone settings.
            isMandatory && readNumberValue(numberValue).isEmpty() -> {
                writeLocalErrorMessage(localErrorMessage, fieldIsRequiredErrorMessage)
                true
            }

            // Once validation bounds exist, this branch decides the result, so the phone number
            // check below never runs for the same field.
            additionalFieldValidation != null && readNumberValue(numberValue).isNotEmpty() -> {
                val maxValue = additionalFieldValidation.maxValue
                val minValue = additionalFieldValidation.minValue

                when {
                    // Text that does not parse as a Long compares as 0, so "abc" fails only when
                    // minValue is above 0 and passes any maxValue of 0 or more.
                    maxValue != null && (readNumberValue(numberValue).toLongOrNull()
                        ?: 0L) > maxValue -> {
                        // A field-specific message takes precedence, and the generic out-of-range
                        // text is used only when it is empty. For example, with maxValue 100,
                        // "150" shows this message.
                        writeLocalErrorMessage(localErrorMessage, errorMessage.ifEmpty { inValidNumberOrOutOfRange })
                        true
                    }

                    minValue != null && (readNumberValue(numberValue).toLongOrNull()
                        ?: 0L) < minValue -> {
                        writeLocalErrorMessage(localErrorMessage, errorMessage.ifEmpty { inValidNumberOrOutOfRange })
                        true
                    }

                    else -> {
                        writeLocalErrorMessage(localErrorMessage, "")
                        false
                    }
                }
            }

            isPhoneNumberValidationRequired && readNumberValue(numberValue).isNotEmpty() -> {
                val isValidPhoneNumber = phoneNumberValidator.validatePhoneNumber(readNumberValue(numberValue))
                writeLocalErrorMessage(localErrorMessage, if (isValidPhoneNumber) "" else inValidPhoneNumberErrorMessage)
                !isValidPhoneNumber
            }

            else -> {
                writeLocalErrorMessage(localErrorMessage, "")
                false
            }
        }

        // The error flag and message are written together on every change, so a valid value clears
        // an earlier error.
        writeLocalError(localError, error)
    }

    @Composable
    private fun numberFieldLabel(fieldName: String, isMandatory: Boolean) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = fieldName,
                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
            )
            Spacer(modifier = Modifier.width(4.dp))
            // The asterisk appears only for mandatory fields; the spacer is added either way.
            if (isMandatory) {
                Text(
                    "*",
                    color = BoldDeskTheme.colors.errorColor,
                )
            }
        }
    }

    @Composable
    private fun numberFieldPlaceholder(fieldPlaceholder: String) {
        Text(
            text = fieldPlaceholder,
            color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyLarge
        )
    }

}
