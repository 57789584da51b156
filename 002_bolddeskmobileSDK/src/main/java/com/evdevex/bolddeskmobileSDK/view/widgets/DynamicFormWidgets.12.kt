/*
 * Renders form input widgets for a dynamic form and routes user edits back to the caller by field
 * index. The tablet text field keeps its own text, error flag and error message in remembered
 * Compose state. Every edit first reports the new text through the callback and then runs one
 * validation branch, which sets the error flag and message. The supporting text, trailing icon and
 * keyboard type are all derived from those states and flags. The private helpers forward date,
 * date-time and checkbox changes to index-based callbacks, applying side effects such as closing a
 * picker or clearing focus.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.annotation.SuppressLint
import android.util.Patterns
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdevex.bolddeskmobileSDK.BoldDeskMobile
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

/**
 * Stateless holder; all per-field state lives in the composables' remembered values and in the
 * callbacks' owner.
 */
object DynamicFormWidgets {

    /**
     * A composable that displays a text field for tablets.
     * It validates the entered value, including range checks, URL, email,
     * and regex pattern validation, and shows the resulting error messages via state management.
     *
     * @param value The initial value of the text field.
     * @param label The label to be displayed for the text field.
     * @param errorMessage A custom error message to display if the entered value is invalid. If empty, a default message is used.
     * @param isMandatory If `true`, the user will be required to enter a value.
     * @param placeholder Placeholder to be used for the text field.
     * @param index The unique index of the text field, used for identification in callbacks.
     * @param updateCallBack A lambda function that is invoked when the text changes. It passes the field's `index` and the new string value.
     * @param regexPattern An optional regex pattern for custom validation logic.
     * @param isUrl If `true`, the field is validated as a URL.
     * @param noteMessage An optional message (e.g., field description) to display below the text field. This helper text is shown only when there is no active `errorMessage` or locally validated error.
     * @param isValid The initial validation state for the field.
     * @param isNumeric Indicates if the field is for numeric input.
     * @param isDecimal Indicates if the field should allow decimal input.
     * @param isEmailField Indicates if the field is for email input.
     * @param additionalFieldValidation Additional validation rules such as maximum and minimum values for numeric inputs.
     * @param errorInField Text shown below the field when `noteMessage` is blank.
     * @param isSingleLineTextBox Indicates whether the widget is a single line text box.
     * @param isReadOnly If true, the field is read only.
     */
    @SuppressLint("StateFlowValueCalledInComposition")
    @Composable
    internal fun CustomTextFieldForTablet(
        value: Any?,
        label: String,
        errorMessage: String,
        isMandatory: Boolean,
        placeholder: String,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        regexPattern: String? = null,
        isUrl: Boolean = false,
        noteMessage: String,
        isValid: Boolean,
        isNumeric: Boolean = false,
        isDecimal: Boolean = false,
        isEmailField: Boolean,
        additionalFieldValidation: AdditionalFieldValidation?,
        errorInField: String,
        isSingleLineTextBox : Boolean = false,
        isReadOnly:Boolean
    ) {
        // The value is remembered without a key, so it is read only on first composition and later
        // changes to value do not reset the text. A Double such as 42.0 becomes "42", while 4.05
        // stays "4.05".
        var textFieldValue by remember {
            mutableStateOf(
                value?.toString()?.removeSuffix(".0") ?: ""
            )
        }
        // Tracks only the result of the most recent edit and starts false, so a field shows no
        // local error until the user types.
        var localError by remember { mutableStateOf(false) }
        var localErrorMessage by remember { mutableStateOf("") }
        // Starts from the caller's isValid and is changed only by the final fallback branch of the
        // validation below.
        var isFieldValid by remember { mutableStateOf(isValid) }
        // Resolved here because stringResource is composable and cannot be called inside the
        // non-composable onValueChange lambda.
        val errorText = stringResource(R.string.error)
        val fieldIsRequiredText = stringResource(R.string.fieldIsRequired)
        val invalidUrlText = stringResource(R.string.invalidUrl)
        val emailIDInvalidText = stringResource(R.string.emailIDInvalid)
        val invalidFormatText = stringResource(R.string.invalidFormat)
        // Fallback text for range errors is the maximum rendered as text, for example maxValue 100
        // gives "100", or "0" when no maximum exists; it is also used when the minimum check
        // fails.
        val inValidNumberOrOutOfRange = when {
            additionalFieldValidation?.maxValue != null -> additionalFieldValidation.maxValue.toString()
            else -> "0"
        }

        // A blank noteMessage falls back to errorInField; either is shown only while isError is
        // false.
        val resolvedNoteMessage = noteMessage.ifBlank { errorInField }
        // Combines the local result with the caller's errorMessage, so a non-empty errorMessage
        // alone switches the supporting text and some icons into error mode.
        val isError = localError || errorMessage.isNotEmpty()
        // For numeric fields whose value is a non-empty list, the first element is displayed
        // instead of the locally typed text, so the caller must feed edits back into value for
        // them to appear.
        TextField(
            value = if (isNumeric && value is List<*> && value.isNotEmpty()) value[0].toString().removeSuffix(".0") else textFieldValue,
            onValueChange = { newValue ->
                textFieldValue = newValue
                updateCallBack(index, newValue)

                localError = when {
                    // The branches are exclusive and checked in order, so only the first matching
                    // rule runs. A URL field that also has a regexPattern is never regex-checked.
                    // Clearing a mandatory field always errors, and textFieldValue already holds
                    // newValue here because the state write above is visible immediately.
                    isMandatory && textFieldValue.isEmpty() -> {
                        localErrorMessage = errorMessage.ifEmpty { fieldIsRequiredText }
                        true
                    }

                    // Patterns.WEB_URL must match the whole text, so "example.com" passes while
                    // "not a url" fails.
                    isUrl && textFieldValue.isNotEmpty() -> {
                        val isValidUrl = Patterns.WEB_URL.matcher(textFieldValue).matches()
                        localErrorMessage = if (!isValidUrl) invalidUrlText else ""
                        !isValidUrl
                    }

                    isEmailField && textFieldValue.isNotEmpty() -> {
                        val isValidMail = Patterns.EMAIL_ADDRESS.matcher(textFieldValue).matches()
                        localErrorMessage = if (!isValidMail) emailIDInvalidText else ""
                        !isValidMail
                    }

                    // The pattern is compiled on every keystroke and Regex.matches requires the
                    // entire text to match, not just a substring.
                    regexPattern != null && textFieldValue.isNotEmpty() -> {
                        val isValidRegexPattern = regexPattern.toRegex().matches(textFieldValue)
                        localErrorMessage = if (!isValidRegexPattern) invalidFormatText else ""
                        !isValidRegexPattern
                    }

                    // Range checks parse the text as a Double, so "12.5" is compared as 12.5. Text
                    // that does not parse, such as "abc", is compared as 0, so with minValue 10 it
                    // fails the minimum check.
                    additionalFieldValidation != null && textFieldValue.isNotEmpty() -> {
                        val maxValue = additionalFieldValidation.maxValue
                        val minValue = additionalFieldValidation.minValue

                        // A value above the maximum ends validation right away
                        if (maxValue != null && (textFieldValue.toDoubleOrNull() ?: 0.0) > maxValue) {
                            localErrorMessage =
                                errorMessage.ifEmpty { inValidNumberOrOutOfRange }
                            // The return leaves the onValueChange lambda before the when result is
                            // assigned, so localError must be set explicitly here. With maxValue
                            // 100, typing "150" ends here with the error set.
                            localError = true
                            return@TextField
                        }

                        // Example with minValue 10 and no errorMessage: "5" parses to 5, which is
                        // less than 10, so the fallback text is shown and the field is flagged.
                        if (minValue != null && (textFieldValue.toDoubleOrNull() ?: 0.0) < minValue) {
                            localErrorMessage =
                                errorMessage.ifEmpty { inValidNumberOrOutOfRange }
                            true
                        } else {
                            localErrorMessage = ""
                            false
                        }
                    }

                    else ->
                        if (!isFieldValid && textFieldValue.isNotEmpty() && !isUrl && regexPattern == null) {
                            // Both fallback paths clear the message and report no error; this one
                            // also flips isFieldValid once a previously invalid plain field gets
                            // text.
                            localErrorMessage = ""
                            isFieldValid = true
                            false
                        } else {
                            localErrorMessage = ""
                            false
                        }
                }
            },
            label = {
                Text(
                    label,
                    style = TextStyle(
                        fontSize = BoldDeskMobile.getInstance().composeLibraryInstance.getValue().tabletFontSize.sp,
                        fontWeight = FontWeight.Normal
                    ),
                )
            },
            placeholder = {
                Text(
                    placeholder,
                    style = TextStyle(
                        fontSize = BoldDeskMobile.getInstance().composeLibraryInstance.getValue().tabletFontSize.sp,
                        fontWeight = FontWeight.Normal
                    ),
                )
            },
            enabled = !isReadOnly,
            trailingIcon = {
                if (isNumeric && localError) {
                    // Numeric fields show the icon only for local validation errors, ignoring the
                    // caller's errorMessage.
                    Icon(
                        Icons.Filled.Error,
                        contentDescription = errorText,
                        tint = Color.Red
                    )
                }else if ( isSingleLineTextBox && localErrorMessage.isNotEmpty()){
                    // Single-line boxes key the icon on a non-empty local message rather than on
                    // the error flag.
                    Icon(
                        Icons.Filled.Error,
                        contentDescription = errorText,
                        tint = Color.Red
                    )
                }else if (!isNumeric && !isSingleLineTextBox && isError) {
                    // All other fields show the icon whenever isError holds, including when only
                    // the caller's errorMessage is set.
                    Icon(
                        Icons.Filled.Error,
                        contentDescription = errorText,
                        tint = Color.Red
                    )
                }
            },
            supportingText = {
                when {
                    // Shows localErrorMessage, which is empty until an edit fails validation. An
                    // error coming only from the caller's errorMessage shows that message instead.
                    isError -> {
                        Text(
                            text = localErrorMessage.ifEmpty { errorMessage },
                            color = MaterialTheme.colorScheme.error,
                            style = TextStyle(
                                fontSize = BoldDeskMobile.getInstance().composeLibraryInstance.getValue().tabletFontSize.sp,
                                fontWeight = FontWeight.Normal
                            ),
                        )
                    }

                    // Reached only when isError is false, so the note never appears alongside an
                    // error.
                    resolvedNoteMessage.isNotEmpty() -> {
                        Text(
                            text = resolvedNoteMessage,
                            color = Color.Gray,
                            style = TextStyle(
                                fontSize = BoldDeskMobile.getInstance().composeLibraryInstance.getValue().tabletFontSize.sp,
                                fontWeight = FontWeight.Normal
                            ),
                        )
                    }
                }
            },
            isError = localError,
            textStyle = TextStyle(
                fontSize = BoldDeskMobile.getInstance().composeLibraryInstance.getValue().tabletFontSize.sp,
                fontWeight = FontWeight.Normal
            ),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 0.dp, start = 4.dp, end = 4.dp)
                .padding(bottom = 6.dp)
                .imePadding()
                .semantics {
                    // Replaces the accessibility description with a fixed phrase for every
                    // instance of this field.
                    contentDescription = "Text field with custom validation"
                },
            singleLine = true,
            minLines = 1,
            maxLines = 1,
            keyboardOptions = when {
                // The first matching flag wins, so a field marked both numeric and decimal gets
                // the plain number keyboard.
                isNumeric -> KeyboardOptions.Default.copy(imeAction = ImeAction.Done, keyboardType = KeyboardType.Number)
                // Decimal input uses the Decimal keyboard type with a Done action.
                isDecimal -> {
                    KeyboardOptions.Default.copy(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = true,
                        keyboardType = KeyboardType.Decimal,
                        imeAction = ImeAction.Done
                    )
                }

                // URL and email keyboards set no imeAction, so they keep the default action rather
                // than Done.
                isUrl -> KeyboardOptions.Default.copy(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = true,
                    keyboardType = KeyboardType.Uri,
                )

                isEmailField -> KeyboardOptions.Default.copy(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = true,
                    keyboardType = KeyboardType.Email,
                )

                else -> KeyboardOptions(imeAction = ImeAction.Done)
            }
        )
    }

    // Passes a picked date to the callback; a dismissed picker yields no date
    private fun datePickerBoxOnDateSelected(
        updateCallBack:(Int,Long) -> Unit,
        index:Int,
        dateMillis:Long?) {
        if (dateMillis != null) {
            updateCallBack(index,dateMillis)
        }
    }

    // Passes the picked date and time to the callback and closes the picker
    private fun dateTimePickerBoxOnDateTimeSelected(
        updateCallBack:(Int,DateTime) -> Unit,
        index:Int,
        showPicker:MutableState<Boolean>,
        newDateTime:DateTime) {
        // The callback runs before the picker is hidden, so the caller receives the value while
        // the picker state is still true.
        updateCallBack(index,newDateTime)
        showPicker.value = false
    }

    /**
     * Clears focus first so a text field being edited loses focus before the checkbox change is
     * reported.
     */
    private fun checkboxWidgetOnCheckedChange(
        focusManager:FocusManager,
        updateCallBack:(Int,Boolean) -> Unit,
        index:Int,
        isChecked:Boolean) {
        focusManager.clearFocus()
        // Passes the new checked state along with the field index so the caller can update the
        // matching form entry.
        updateCallBack(index,isChecked)
    }

}
