/*
 * Renders a numeric input for a dynamic form field and reports every edit to the caller through a
 * callback keyed by the field's index. On phones it draws its own outlined text field, parses each
 * edit as a Double and checks it against optional minimum and maximum bounds. On other devices it
 * hands the same inputs to a tablet text field with decimal mode on. Two local state values drive
 * the error display, and the validity flag, the external error message and the edit handler all
 * write to them, so the last writer decides what the user sees.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

/**
 * Groups form input composables and holds no state of its own, so every value lives in Compose
 * state inside each call.
 */
class DynamicFormWidgets {

    /*Number Text Field */
    @Composable
    fun DecimalTextField(
        value: Any?,
        modifier: Modifier = Modifier,
        label: String = "",
        errorText: String = "",
        isMandatory: Boolean = false,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        noteMessage: String = "",
        isValid: Boolean = true,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        placeholder: String = "",
        errorInField: String = "",
        isReadOnly: Boolean = false,
    ) {
        // localError controls the error outline and whether the message below is drawn, and
        // localErrorMessage is shown only while localError is true, so starting it from errorText
        // has no visible effect until an error is raised.
        var localError by remember { mutableStateOf(false) }
        var localErrorMessage by remember { mutableStateOf(errorText) }
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val inValidNumberOrOutOfRange = stringResource(R.string.inValidNumberOrOutOfRange)
        // Runs again whenever isValid flips. True clears any error, and false shows the
        // required-field message, which also replaces a range message set by the edit handler.
        LaunchedEffect(isValid) {
            if (isValid) {
                localError = false
                localErrorMessage = ""
            } else {
                localError = true
                localErrorMessage = fieldIsRequiredText
            }
        }
        // Keyed on errorInField, so a new external message raises the error again even if isValid
        // did not change. An empty message leaves the current state alone rather than clearing it.
        LaunchedEffect(errorInField) {
            if (!errorInField.isNullOrEmpty()) {
                localError = true
                localErrorMessage = errorInField
            }
        }
        // Only the phone branch reads the local state and validation; on other devices the effects
        // above still run, but their results are never displayed.
        if (ResponsiveDeviceInfo.isMobile()) {
            // Keyed on nothing, so the text is taken from value once and later changes to value do
            // not reset it. A non-String value, such as a number, starts the field empty.
            val numberValue = remember {
                mutableStateOf(
                    if (value is String) {
                        value
                    } else
                        ""
                )
            }
            Column(
                modifier = modifier
                    .padding(horizontal = 5.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Every edit first clears the error, and then one of four paths sets it again; each
                // shows the new input.
                OutlinedTextField(
                    value = numberValue.value,
                    onValueChange = { data ->
                        localError = false
                        if (data.isEmpty() && isMandatory) {
                            // Reached only when isMandatory is true, so the callback receives the
                            // required-field text rather than the empty input. localError stays
                            // false here, so the message is not drawn until isValid turns false.
                            val mandatoryLabel =
                                if (isMandatory) fieldIsRequiredText else ""
                            updateCallBack(index, mandatoryLabel)
                            numberValue.value = data
                            localErrorMessage = fieldIsRequiredText
                        } else {
                            // An optional field that is emptied also fails to parse, so it takes
                            // the invalid-number path below.
                            val validateData = data.toDoubleOrNull()
                            if (validateData != null) {
                                // Each bound is checked only when it is present. For example, with
                                // min 1 and max 10, typing "12" gives 12.0 > 10 and takes this
                                // branch.
                                if (additionalFieldValidation?.minValue != null && validateData < additionalFieldValidation.minValue
                                    || (additionalFieldValidation?.maxValue != null && validateData > additionalFieldValidation.maxValue)
                                ) {
                                    // The out-of-range text still goes to the callback and is
                                    // shown, so in the example the field shows "12" while the
                                    // error appears.
                                    updateCallBack(index, data)
                                    numberValue.value = data
                                    localError = true
                                    // A non-empty errorText from the caller takes the place of the
                                    // generic invalid-or-out-of-range string.
                                    localErrorMessage =
                                        errorText.ifEmpty {
                                            inValidNumberOrOutOfRange
                                        }
                                } else {
                                    // In range, so the error is cleared and both the callback and
                                    // the displayed text take the new value.
                                    localError = false
                                    localErrorMessage = ""
                                    updateCallBack(index, data)
                                    numberValue.value = data
                                }
                            } else {
                                // Text that does not parse, such as "abc", is flagged, and like
                                // the out-of-range case it is still shown and passed to the
                                // callback.
                                localError = true
                                localErrorMessage =
                                    errorText.ifEmpty {
                                        inValidNumberOrOutOfRange
                                    }
                                updateCallBack(index, data)
                                numberValue.value = data
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isReadOnly,
                    label = {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = modifier
                        ) {
                            Text(
                                text = label,
                                style = MaterialTheme.typography.titleSmall,
                                color = BoldDeskTheme.colors.textSecondaryColor,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1 // Ensures the label stays in one line
                            )
                            Spacer(modifier = Modifier.width(2.dp)) // Small spacing bet.ween label and asterisk
                            if (isMandatory) {
                                Text(
                                    text = "*",
                                    color = Color.Red, // Asterisk color
                                    style = MaterialTheme.typography.titleSmall
                                )
                            }
                        }
                    },
                    placeholder = {
                        Text(
                            placeholder,
                            style = MaterialTheme.typography.bodyLarge,
                            color = BoldDeskTheme.colors.textTertiaryColor,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    },
                    isError = localError,
                    visualTransformation = VisualTransformation.None,
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Done
                    ),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        // Border colors
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,

                        // Background colors
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,

                        // Label colors
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor,

                        // Background colors
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,

                        )
                )

                // The note appears under the field whether or not an error is showing, and it sits
                // above the error text.
                if (noteMessage.isNotEmpty()) {
                    Text(
                        text = noteMessage,
                        modifier = modifier.padding(top = 4.dp),
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
                // Both conditions must hold, so an empty message with localError true, or a
                // message with localError false, draws nothing.
                if (localError && localErrorMessage.isNotEmpty()) {
                    Text(
                        text = localErrorMessage,
                        modifier = Modifier.padding(top = 4.dp, start = 16.dp),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        } else {
            // Forwards all inputs with isDecimal set. The first six are passed by position, so
            // their order must match the tablet function's parameter list.
            CustomTextFieldForTablet(
                value,
                label,
                errorText,
                isMandatory,
                placeholder,
                index,
                updateCallBack,
                noteMessage = noteMessage,
                isValid = isValid,
                isDecimal = true,
                additionalFieldValidation = additionalFieldValidation,
                errorInField = errorInField,
                isReadOnly = isReadOnly
            )
        }
    }
}
