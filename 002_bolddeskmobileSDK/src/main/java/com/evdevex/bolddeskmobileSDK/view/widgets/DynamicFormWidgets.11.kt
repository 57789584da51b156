/*
 * Keeps the input text, error flag and error message of a decimal form field in MutableState
 * objects that the caller owns, and reads and writes them through small private accessors. On each
 * edit, onDecimalValueChange filters the typed text, passes accepted text to the caller's update
 * callback with the field index, and then sets the error state from the required rule and the
 * optional minimum and maximum. The two composables draw the field's label row and placeholder
 * text.
 */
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

// Helpers that read and write the state of the decimal text field, its change handler,
// and its label and placeholder rows.
object DynamicFormWidgets {

    /** Reads the local error flag. */
    private fun isLocalError(state: MutableState<Boolean>): Boolean = state.value

    /** Writes the local error flag. */
    private fun setIsLocalError(state: MutableState<Boolean>, value: Boolean) {
        state.value = value
    }

    /** Reads the local error message. */
    private fun localErrorMessage(state: MutableState<String>): String = state.value

    /** Writes the local error message. */
    private fun setLocalErrorMessage(state: MutableState<String>, value: String) {
        state.value = value
    }

    /** Reads the current decimal text. */
    private fun decimalValue(state: MutableState<String>): String = state.value

    /** Writes the current decimal text. */
    private fun setDecimalValue(state: MutableState<String>, value: String) {
        state.value = value
    }

    @Composable
    private fun DecimalTextFieldLabelRow(label: String, modifier: Modifier, isMandatory: Boolean) {
        // The spacer adds a 4 dp width to the caller's modifier, so any other modifiers passed in
        // also apply to the gap.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = label,
                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
            )

            // Spacer between label and asterisk
            Spacer(modifier.width(4.dp))

            // Show asterisk if required
            if (isMandatory) {
                // The asterisk appears only when the field is mandatory. It uses the theme's error
                // color.
                Text(
                    text = "*",
                    color = BoldDeskTheme.colors.errorColor
                )
            }
        }
    }

    /**
     * Placeholder text for decimal inputs.
     */
    @Composable
    private fun DecimalTextFieldPlaceholder(placeholder: String) {
        // The placeholder uses the bodyLarge style and the placeholder color at 70% alpha.
        Text(
            text = placeholder,
            color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodyLarge
        )
    }

    /**
     * Treats it as the newly typed text. The callback gets the stored text as Any. The method
     * always finishes by setting or clearing both error states.
     */
    private fun onDecimalValueChange(
        updateCallBack: (Int, Any) -> Unit, index: Int,
        isMandatory: Boolean, fieldIsRequiredText: String,
        additionalFieldValidation: AdditionalFieldValidation?,
        errorText: String, decimalValue: MutableState<String>,
        localErrorMessage: MutableState<String>, invalidNumberOrOutOfRangeText: String,
        isLocalError: MutableState<Boolean>, it: String
    ) {
        // Empty text is always stored, so clearing the field is never blocked.
        if (it.isEmpty()) {
            setDecimalValue(decimalValue, it)
            updateCallBack(index, decimalValue(decimalValue))
        } else if (it.matches(Regex("^[0-9]*\\.?[0-9]*$"))) {
            // Text reaching here is digits with at most one dot, such as "12.", ".5" or ".". Text
            // such as "-3" or "1.2.3" leaves the stored value and callback untouched, and the
            // checks below rerun on the old value.
            setDecimalValue(decimalValue, it)
            updateCallBack(index, decimalValue(decimalValue))
        }

        // The required rule comes first. A mandatory empty field shows fieldIsRequiredText and
        // skips the range checks.
        if (isMandatory && decimalValue(decimalValue).isEmpty()) {
            setIsLocalError(isLocalError, true)
            setLocalErrorMessage(localErrorMessage, fieldIsRequiredText)
        } else {
            additionalFieldValidation?.let { validation ->
                if (decimalValue(decimalValue).isNotEmpty()) {
                    // Text that does not parse, such as ".", counts as 0.0. With maxValue 10,
                    // "12.5" fails. The message is errorText, or invalidNumberOrOutOfRangeText
                    // when errorText is empty.
                    validation.maxValue?.let { maxValue ->
                        if ((decimalValue(decimalValue).toDoubleOrNull()
                                ?: 0.0) > maxValue
                        ) {
                            setIsLocalError(isLocalError, true)
                            setLocalErrorMessage(
                                localErrorMessage,
                                errorText.ifEmpty { invalidNumberOrOutOfRangeText }
                            )
                            // Returning here skips the minimum check, so the maximum error is the
                            // one kept.
                            return
                        }
                    }
                    // With minValue 2, "1" fails and "5" clears the error.
                    validation.minValue?.let { minValue ->
                        if ((decimalValue(decimalValue).toDoubleOrNull()
                                ?: 0.0) < minValue
                        ) {
                            setIsLocalError(isLocalError, true)
                            setLocalErrorMessage(
                                localErrorMessage,
                                errorText.ifEmpty { invalidNumberOrOutOfRangeText }
                            )
                        } else {
                            setIsLocalError(isLocalError, false)
                            setLocalErrorMessage(localErrorMessage, "")
                        }
                    } ?: run {
                        // With no minimum, any value that passed the maximum check clears the
                        // error.
                        setIsLocalError(isLocalError, false)
                        setLocalErrorMessage(localErrorMessage, "")
                    }
                } else {
                    // An empty, optional field is never out of range.
                    setIsLocalError(isLocalError, false)
                    setLocalErrorMessage(localErrorMessage, "")
                }
            } ?: run {
                // Without a validation object, any non-empty or optional value counts as valid.
                setIsLocalError(isLocalError, false)
                setLocalErrorMessage(localErrorMessage, "")
            }
        }
    }

}
