package com.evdevex.bolddeskmobileSDK.view.widgets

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

object DynamicFormWidgets {

    private fun readLocalError(state: MutableState<Boolean>): Boolean = state.value

    internal fun writeLocalError(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    private fun readLocalErrorMessage(state: MutableState<String>): String = state.value

    internal fun writeLocalErrorMessage(state: MutableState<String>, value: String) {
        state.value = value
    }

    private fun readDecimalValue(state: MutableState<String>): String = state.value

    private fun writeDecimalValue(state: MutableState<String>, value: String) {
        state.value = value
    }

    @Composable
    private fun decimalTextFieldLabel(
        label: String,
        modifier: Modifier,
        isMandatory: Boolean
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = label,
                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
            )
            Spacer(modifier = modifier.width(4.dp))
            if (isMandatory) {
                Text(text = "*", color = BoldDeskTheme.colors.errorColor)
            }
        }
    }

    @Composable
    private fun decimalTextFieldPlaceholder(placeholder: String) {
        Text(
            text = placeholder,
            color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Filters decimal input, reports it through updateCallBack with its index, and sets the error
     * flag and message.
     */
    private fun onDecimalValueChange(
        updateCallBack: (Int, String) -> Unit,
        index: Int,
        isMandatory: Boolean,
        fieldIsRequiredText: String,
        additionalFieldValidation: AdditionalFieldValidation?,
        errorText: String,
        decimalValue: MutableState<String>,
        localErrorMessage: MutableState<String>,
        inValidNumberOrOutOfRange: String,
        localError: MutableState<Boolean>,
        newValue: String,
    ) {
        if (newValue.isNotEmpty()) {
            // Digits with at most one decimal point
            val regex = Regex("^[0-9]*\\.?[0-9]*\$")
            // Input that does not match is dropped: the state and the callback keep the previous
            // value, yet the validation below still runs on that value.
            if (newValue.matches(regex)) {
                writeDecimalValue(decimalValue, newValue)
                updateCallBack(index, readDecimalValue(decimalValue))
            }
        } else {
            // Empty input is always accepted so the field can be cleared.
            writeDecimalValue(decimalValue, newValue)
            updateCallBack(index, readDecimalValue(decimalValue))
        }

        // An empty mandatory field gets only the required message. Range checks apply only to
        // non-empty values.
        val hasError = when {
            isMandatory && readDecimalValue(decimalValue).isEmpty() -> {
                writeLocalErrorMessage(localErrorMessage, fieldIsRequiredText)
                true
            }
            additionalFieldValidation != null && readDecimalValue(decimalValue).isNotEmpty() -> {
                val maxValueText = additionalFieldValidation.maxValue
                val minValueText = additionalFieldValidation.minValue

                if (maxValueText != null) {
                    val maxValue = readDecimalValue(decimalValue).toDoubleOrNull() ?: 0.0
                    if (maxValue > maxValueText.toDouble()) {
                        // The field's own error text wins, and the generic range message is used
                        // only when it is empty.
                        writeLocalErrorMessage(
                            localErrorMessage,
                            errorText.ifEmpty { inValidNumberOrOutOfRange }
                        )
                        writeLocalError(localError, true)
                        // Returns early after setting the error, so the minimum check and the
                        // final error write are skipped.
                        return
                    }
                }

                val minValue = if (minValueText != null) {
                    readDecimalValue(decimalValue).toDoubleOrNull() ?: 0.0
                } else {
                    null
                }

                // With minValue "1" and input "0.5", 0.5 < 1 sets the error.
                if (minValue != null && minValueText != null && minValue < minValueText.toDouble()) {
                    writeLocalErrorMessage(
                        localErrorMessage,
                        errorText.ifEmpty { inValidNumberOrOutOfRange }
                    )
                    true
                } else {
                    writeLocalErrorMessage(localErrorMessage, "")
                    false
                }
            }
            else -> {
                writeLocalErrorMessage(localErrorMessage, "")
                false
            }
        }

        writeLocalError(localError, hasError)
    }

}
