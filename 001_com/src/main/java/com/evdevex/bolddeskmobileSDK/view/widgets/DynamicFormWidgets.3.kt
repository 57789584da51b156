package com.evdevex.bolddeskmobileSDK.view.widgets

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

internal object DynamicFormWidgets {

    // region DecimalTextField
    /**
     * A custom decimal text field composable function that displays a field for entering decimal numbers with customizable
     * label, error handling, and mandatory validation.
     *
     * @param value The initial value of the text field.
     * @param label The label to display for the text field, typically describing its purpose.
     * @param errorText The error message displayed if the value is invalid or required.
     * @param isMandatory If true, the text field is mandatory and must not be empty.
     * @param index The index of the field, used in the update callback.
     * @param updateCallBack A callback function triggered when the value is updated.
     */
    @SuppressLint("UnrememberedMutableState")
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun DecimalTextField(
        value: Any?,
        modifier: Modifier = Modifier,
        label: String = "",
        errorText: String = "",
        isMandatory: Boolean = false,
        index: Int, updateCallBack: (Int, String) -> Unit,
        noteMessage: String = "",
        isValid:Boolean = true,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        placeholder: String = "",
        errorInField:String = "",
        isReadOnly: Boolean = false
    ){
        // Starts false, so no error is shown until a validation pass, a field error or an edit
        // sets it. It is remembered without a key, so it survives recomposition and changes of
        // value.
        val localError = remember { mutableStateOf(false) }
        // Seeded from errorText only on first composition. A later change to errorText does not
        // reset it; only the validation effects and the change handler rewrite it.
        val localErrorMessage = remember { mutableStateOf(errorText) }

        // Resolved here because the LaunchedEffect blocks and onValueChange are not composable and
        // cannot call stringResource themselves.
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val inValidNumberOrOutOfRange = stringResource(R.string.inValidNumberOrOutOfRange)
        // Tracks the form's validation state and updates the error display if needed
        LaunchedEffect(isValid) {
            // Runs on first composition and again each time isValid flips, so a form-level submit
            // check can mark this field as required.
            decimalFieldRequiredValidation(isValid, fieldIsRequiredText, localErrorMessage, localError)
        }

        // When an error string is provided, sync it into the local state and error display
        LaunchedEffect(errorInField) {
            decimalFieldErrorSync(errorInField, localErrorMessage, localError)
        }

        // Conditional UI rendering based on the device being mobile or tablet
        if(ResponsiveDeviceInfo.isMobile()) {
            Column(
                modifier = modifier.padding(horizontal = 5.dp)
            ) {
                // Keyed on value, so the edited text is thrown away and reloaded whenever the
                // caller passes a new value. Only a String is shown; null or any other type starts
                // the field empty.
                val decimalValue = remember(value) { mutableStateOf(value as? String ?: "") } // Remembers the decimal value
                OutlinedTextField(
                    value = decimalValue.value, // Sets the value to the text field
                    onValueChange = { newValue ->
                        decimalTextFieldValueChanged(updateCallBack, index, isMandatory, fieldIsRequiredText, additionalFieldValidation, errorText, decimalValue, localErrorMessage, inValidNumberOrOutOfRange, localError, newValue)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isReadOnly,
                    label = { decimalTextFieldLabelContent(label, modifier, isMandatory) },
                    placeholder = { decimalTextFieldPlaceholderContent(placeholder) },
                    isError = localError.value,
                    visualTransformation = VisualTransformation.None,
                    keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Done),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor
                    )
                )
                // Displays a note message if provided
                if (noteMessage.isNotEmpty()) {
                    noteMessage.let {
                        Text(
                            text = it,
                            modifier = modifier.padding(top = 4.dp),
                            color = BoldDeskTheme.colors.textTertiaryColor, // Style note message with tertiary color
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                // Displays error message below the text field if the field is in error
                if (localError.value && localErrorMessage.value.isNotEmpty()) {
                    // Both checks are needed. If the flag is set but the message is empty, only
                    // the outlined error styling shows, with no text under the field.
                    Text(
                        localErrorMessage.value,
                        color = BoldDeskTheme.colors.errorColor, // Style error message with error color
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp)
                    )
                }
            }
        }
        else
        {
            // Tablets delegate all input and validation to the shared field, with
            // showDecimalTextField = true. The local error state above is still created and
            // updated here, but it is not read on this branch.
            CustomTextFieldForTablet(value = value, label = label, errorText = errorText, isMandatory = isMandatory, placeholder = placeholder, index = index, updateCallBack = updateCallBack, showDecimalTextField = true, noteMessage = noteMessage, isValid = isValid, errorInField = errorInField, isReadOnly = isReadOnly, additionalFieldValidation = additionalFieldValidation)
        }
    }
    // endregion
}
