/*
 * Validates and displays a numeric form field. The validator stores the typed text in a
 * caller-owned MutableState and reports it through a callback keyed by the field index. It then
 * sets the shared error flag and message, so composables reading those states recompose with the
 * result. The two composables draw the field's label, with an asterisk when mandatory, and its
 * placeholder text.
 */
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

object DynamicFormWidgets {

    // Stores the new number value, reports it and updates the field's error state
    private fun validateNumberValue(
        newValue: String,
        updateCallBack: (Int, String) -> Unit,
        index: Int,
        isMandatory: Boolean,
        fieldIsRequiredText: String,
        additionalFieldValidation: AdditionalFieldValidation?,
        errorMessage: String,
        numberValue: MutableState<String>,
        localErrorMessage: MutableState<String>,
        inValidNumberOrOutOfRange: String,
        localError: MutableState<Boolean>
    ) {
        // The value is stored and reported before any check, so invalid input is still kept and
        // passed upward; the error flag only marks it.
        numberValue.value = newValue
        updateCallBack(index, newValue)

        // Each branch sets the message as a side effect, and the branch's Boolean becomes the
        // error flag, so message and flag always change together.
        localError.value = when {
            // A mandatory field must not be left empty
            isMandatory && numberValue.value.isEmpty() -> {
                localErrorMessage.value = fieldIsRequiredText
                true
            }
            // An empty optional field skips the range checks and counts as valid, even when limits
            // exist.
            additionalFieldValidation != null && numberValue.value.isNotEmpty() -> {
                val maxValue = additionalFieldValidation.maxValue
                val minValue = additionalFieldValidation.minValue
                when {
                    // If value exceeds maxValue, show error
                    maxValue != null && (numberValue.value.toLongOrNull() ?: 0L) > maxValue -> {
                        // A field-specific message wins; the generic out-of-range text is used
                        // only when that message is empty.
                        localErrorMessage.value = errorMessage.ifEmpty {
                            inValidNumberOrOutOfRange
                        }
                        true
                    }
                    // If value is below minValue, show error
                    minValue != null && (numberValue.value.toLongOrNull() ?: 0L) < minValue -> {
                        localErrorMessage.value = errorMessage.ifEmpty {
                            inValidNumberOrOutOfRange
                        }
                        true
                    }
                    // Otherwise, reset error message and flag
                    else -> {
                        localErrorMessage.value = ""
                        false
                    }
                }
            }
            else -> {
                localErrorMessage.value = ""
                false
            }
        }
    }

    @Composable
    private fun NumberFieldLabel(label: String, isMandatory: Boolean) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = label,
                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
            )

            // Add a small space between the label and the asterisk
            Spacer(modifier = Modifier.width(4.dp))

            // If the field is mandatory, add the asterisk
            if (isMandatory) {
                // The spacer above is always added, so a 4dp gap follows the label even when no
                // asterisk is shown.
                Text(
                    text = "*",
                    color = BoldDeskTheme.colors.errorColor
                )
            }
        }
    }

    @Composable
    private fun NumberFieldPlaceholder(placeholder: String) {
        Text(
            text = placeholder,
            color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
