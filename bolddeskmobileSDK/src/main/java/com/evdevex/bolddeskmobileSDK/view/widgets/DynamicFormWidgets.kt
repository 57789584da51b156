package com.evdevex.bolddeskmobileSDK.view.widgets

import android.annotation.SuppressLint
import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// TextFieldWidget draws a form text field with its validation state, note and
// error text, and switches to a tablet variant off mobile.
object DynamicFormWidgets {

    @Composable
    fun TextFieldWidget(
        label: String,
        value: Any?,
        errorMessage: String? = "",
        isMandatory: Boolean = false,
        isSingleLineTextBox: Boolean = true,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        regexPattern: String? = null,
        isUrl: Boolean = false,
        noteMessage: String? = "",
        isValid: Boolean = true,
        isEmailField: Boolean = false,
        placeholder: String? = "",
        errorInField: String? = "",
        isReadOnly: Boolean = false
    ) {
        // Keyed on value, so a new value from the caller resets the typed text; a value that is
        // not a String shows as empty.
        val textValue = remember(value) { mutableStateOf((value as? String) ?: "") }

        // Local error state
        val localError = remember { mutableStateOf(false) }
        // Not keyed, so this holds the errorMessage from the first composition; later changes
        // reach it only through the effects or validateInput.
        val localErrorMessage = remember { mutableStateOf(errorMessage.orEmpty()) }
        // stringResource works only during composition, so the texts are read here and passed to
        // the effects and the change handler as plain strings.
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val invalidUrlText = stringResource(R.string.invalidUrl)
        val invalidFormatText = stringResource(R.string.invalidFormat)
        val emailIDInvalidText = stringResource(R.string.emailIdInnValid)
        // Seeded once from isValid; after that only customTextFieldValidationEffect and validateInput change
        // it.
        val isFieldValid = remember { mutableStateOf(isValid) }

        // Runs on first composition and again each time isValid changes, so an outside validation
        // pass can raise the required-field error.
        LaunchedEffect(isValid) {
            customTextFieldValidationEffect(
                isValid = isValid,
                fieldIsRequiredText = fieldIsRequiredText,
                isFieldValid = isFieldValid,
                localErrorMessage = localErrorMessage,
                localError = localError
            )
        }

        // Runs on first composition and whenever errorInField changes, so an error from outside
        // the field shows without user input.
        LaunchedEffect(errorInField) {
            customTextFieldErrorEffect(
                errorInField = errorInField.orEmpty(),
                localErrorMessage = localErrorMessage,
                localError = localError
            )
        }

        // The tablet variant receives the raw parameters and does not read the local state built
        // above.
        if (ResponsiveDeviceInfo.isMobile()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 5.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Reading the state here recomposes the field whenever textValue changes.
                val fieldText = textValue.value
                // The field shows textValue, so typed text appears only once validateInput writes
                // it there; validation and the callback to the caller run in the same step.
                OutlinedTextField(
                    value = fieldText,
                    onValueChange = { newValue ->
                        validateInput(
                            updateCallBack = updateCallBack,
                            index = index,
                            isMandatory = isMandatory,
                            errorMessage = errorMessage.orEmpty(),
                            isUrl = isUrl,
                            invalidUrlText = invalidUrlText,
                            isEmailField = isEmailField,
                            emailIDInvalidText = emailIDInvalidText,
                            regexPattern = regexPattern,
                            invalidFormatText = invalidFormatText,
                            textValue = textValue,
                            fieldIsRequiredText = fieldIsRequiredText,
                            localErrorMessage = localErrorMessage,
                            isFieldValid = isFieldValid,
                            localError = localError,
                            newValue = newValue
                        )
                    },
                    // Use issingleline property
                    minLines = if (!isSingleLineTextBox) 7 else 1,
                    enabled = !isReadOnly,
                    isError = localError.value,
                    label = { LabelContent(label, isMandatory) },
                    placeholder = { PlaceholderContent(placeholder.orEmpty()) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = OutlinedTextFieldDefaults.shape,
                    keyboardOptions = KeyboardOptions.Default.copy(
                        keyboardType = if (isUrl) KeyboardType.Uri else if (isEmailField) KeyboardType.Email else KeyboardType.Text
                    ),
                    singleLine = isSingleLineTextBox,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = BoldDeskTheme.colors.accentColor,
                        unfocusedBorderColor = BoldDeskTheme.colors.borderSecondaryColor,
                        disabledContainerColor = BoldDeskTheme.colors.fieldDisabledColor,
                        focusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        unfocusedContainerColor = BoldDeskTheme.colors.primaryBackgroundColor,
                        disabledLabelColor = BoldDeskTheme.colors.fieldDisabledColor
                    ),
                )

                // Null and empty notes both take no space.
                if (!noteMessage.isNullOrEmpty()) {
                    // Show note message when provided
                    Text(
                        text = noteMessage,
                        color = BoldDeskTheme.colors.textTertiaryColor.copy(0.7f),
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

                // Error text needs both the flag and a non-empty message; with the flag alone only
                // the field border shows the error.
                if (localError.value && localErrorMessage.value.isNullOrEmpty().not()) {
                    // Display error message below the text field
                    Text(
                        text = localErrorMessage.value.orEmpty(),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }

            }
        } else {
            /* Tablet Views */
            CustomTextFieldForTablet(
                value = value,
                label = label,
                errorMessage = errorMessage,
                isMandatory = isMandatory,
                placeholder = placeholder,
                index = index,
                updateCallBack = updateCallBack,
                regexPattern = regexPattern,
                isUrl = isUrl,
                noteMessage = noteMessage,
                isValid = isValid,
                isEmailField = isEmailField,
                errorInField = errorInField,
                isSingleLineTextBox = isSingleLineTextBox,
                isReadOnly = isReadOnly
            )
        }
    }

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
        updateCallBack: (index: Int, value: String) -> Unit,
        noteMessage: String? = "",
        isValid: Boolean = true,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        placeholder: String? = "",
        errorInField: String? = "",
        isReadOnly : Boolean = false,
        isPhoneNumberValidationRequired: Boolean = false
    ) {
        val isError = remember { mutableStateOf(false) }
        // Seeded once from errorMessage; later changes to that parameter do not update it.
        val localErrorMessage = remember { mutableStateOf(errorMessage ?: "") }
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val inValidNumberOrOutOfRange = stringResource(R.string.inValidNumberOrOutOfRange)
        val inValidPhoneNumber = stringResource(R.string.inValidPhoneNumber)
        // Remembered so one validator instance survives recomposition.
        val phoneNumberValidator = remember { PhoneNumberValidator() }

        // Runs whenever isValid changes, so the parent can flag an untouched field as required.
        // Returning to true does not clear the error here.
        LaunchedEffect(isValid) {
            if (!isValid) {
                isError.value = true
                localErrorMessage.value = fieldIsRequiredText
            }
        }

        // A non-empty errorInField replaces any local message. An empty or null value leaves the
        // current error state unchanged.
        LaunchedEffect(errorInField) {
            if (!errorInField.isNullOrEmpty()) {
                isError.value = true
                localErrorMessage.value = errorInField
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
                val numberValue = remember(value) { mutableStateOf(value as? String ?: "") }
                OutlinedTextField(
                    value = numberValue.value,
                    // Required, range (additionalFieldValidation) and phone checks; the caller
                    // always receives the raw text.
                    onValueChange = {
                        numberFieldValueChanged(updateCallBack, index, isMandatory, fieldIsRequiredText, additionalFieldValidation,
                            errorMessage ?: "", isPhoneNumberValidationRequired, phoneNumberValidator, inValidPhoneNumber,
                            numberValue, localErrorMessage, inValidNumberOrOutOfRange, isError, it)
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
                    isError = isError.value,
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
                if (isError.value && localErrorMessage.value.isNotEmpty()) {
                    Text(
                        text = localErrorMessage.value,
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
                isNumeric = true,
                additionalFieldValidation = additionalFieldValidation,
                errorInField = errorInField,
                isReadOnly = isReadOnly,
                isPhoneNumberValidationRequired = isPhoneNumberValidationRequired
            )
        }
    }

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
            decimalTextFieldValidationEffect(isValid, fieldIsRequiredText, localErrorMessage, localError)
        }

        // When an error string is provided, sync it into the local state and error display
        LaunchedEffect(errorInField) {
            decimalTextFieldErrorEffect(errorInField, localErrorMessage, localError)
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
                        onDecimalValueChange(updateCallBack, index, isMandatory, fieldIsRequiredText, additionalFieldValidation, errorText, decimalValue, localErrorMessage, inValidNumberOrOutOfRange, localError, newValue)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isReadOnly,
                    label = { decimalTextFieldLabel(label, modifier, isMandatory) },
                    placeholder = { decimalTextFieldPlaceholder(placeholder) },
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
                            modifier = Modifier.padding(top = 4.dp),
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
            CustomTextFieldForTablet(value = value, label = label, errorMessage = errorText, isMandatory = isMandatory, placeholder = placeholder, index = index, updateCallBack = updateCallBack, isDecimal = true, noteMessage = noteMessage, isValid = isValid, errorInField = errorInField, isReadOnly = isReadOnly, additionalFieldValidation = additionalFieldValidation)
        }
    }
    // endregion

    /**
     * Stateless checkbox row: `checked` comes from the caller, and a tap only reports `(index,
     * newValue)`, so the box changes only once the caller feeds back the updated value.
     */
    @Composable
    fun CheckboxWidget(
        label: String, checked: Boolean, isMandatory: Boolean = false, index: Int,
        updateCallBack: (Int, Boolean) -> Unit, noteMessage: String? = "",
        errorMessage: String? = "", isValid: Boolean = true,
        focusManager: FocusManager? = LocalFocusManager.current, isReadOnly: Boolean = false
    ) {
        val defaultErrorMsg = errorMessage
        // An invalid field without its own message shows the generic "required" text
        val completeErrorMsg =
            if (!isValid) if (defaultErrorMsg.isNullOrEmpty()) stringResource(R.string.thisFieldIsRequired) else defaultErrorMsg else defaultErrorMsg

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The whole row, label included, toggles the value, and `isReadOnly` disables this
            // together with the checkbox itself.
            Row(
                modifier = Modifier.clickable(enabled = !isReadOnly, onClick = {
                    focusManager?.clearFocus()
                    updateCallBack(index, !checked)
                }),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Checkbox(
                    checked = checked,
                    onCheckedChange = {
                        updateCallBack(index, it)
                        focusManager?.clearFocus()
                    },
                    enabled = !isReadOnly,
                    colors = CheckboxDefaults.colors(
                        checkedColor = BoldDeskTheme.colors.accentColor,
                        uncheckedColor = BoldDeskTheme.colors.borderSecondaryColor,
                        disabledUncheckedColor = BoldDeskTheme.colors.fieldDisabledColor,
                        disabledCheckedColor = BoldDeskTheme.colors.fieldDisabledColor
                    )
                )
                Text(
                    text = label,
                    modifier = Modifier.offset(x = (-4).dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontWeight = FontWeight.W400
                    )
                )
                // The asterisk only marks the field; whether it counts as missing is decided by
                // the caller through `isValid`.
                if (isMandatory) Text("*", color = BoldDeskTheme.colors.errorColor)
                // The tooltip appears only when a note is given, so null and "" both hide it.
                if (!noteMessage.isNullOrEmpty()) {
                    CommonWidgets.GetTooltipWidget(noteMessage)
                }
            }
            // A valid field still shows a non-empty `errorMessage`; an invalid field always has
            // text here because of the fallback above.
            if (!completeErrorMsg.isNullOrEmpty() || !isValid) {
                Text(
                    text = completeErrorMsg.toString(),
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                    color = BoldDeskTheme.colors.errorColor,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }

    // Draws a labelled group of radio options with its optional tooltip,
    // mandatory marker and validation message.
    @Composable
    fun RadioButtonWidget(
        options: List<String>,
        selectedOption: String,
        label: String,
        isMandatory: Boolean = false,
        index: Int,
        updateCallBack: (Int, String) -> Unit,
        noteMessage: String? = "",
        errorMessage: String? = "",
        isValid: Boolean = true,
        focusManager: FocusManager,
        isReadOnly: Boolean = false
    ) {
        // The message falls back to the localized required-field text only when the field is
        // invalid and no error text was given. For example, isValid=false with errorMessage=null
        // shows thisFieldIsRequired, while isValid=true with a non-empty errorMessage still shows
        // that message.
        var gotError = errorMessage
        if (!isValid) {
            if (gotError.isNullOrEmpty()) {
                gotError = stringResource(R.string.thisFieldIsRequired)
            }
        }
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(start = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = label,
                    color = BoldDeskTheme.colors.textPrimaryColor,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500)
                )
                // The asterisk sits right after the label in the error color, so a required field
                // is marked before any validation runs.
                if (isMandatory) {
                    Text(
                        text = " *",
                        color = BoldDeskTheme.colors.errorColor
                    )
                }
                // A tooltip is drawn only for a non-null, non-empty note, so the default "" shows
                // none.
                if (!noteMessage.isNullOrEmpty())
                    CommonWidgets.GetTooltipWidget(noteMessage)
            }

            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Both the whole option row and the radio itself fire the same handler, so tapping
                // the option text also selects it. Focus is cleared without forcing before the
                // callback, and read-only mode disables both click targets.
                options.forEach { title ->
                    Row(
                        modifier = Modifier.clickable(enabled = !isReadOnly, onClick = {
                            focusManager.clearFocus(false)
                            updateCallBack(index, title)
                        }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selection is found by comparing text, so an option matching no entry
                        // leaves every button unselected, and two options with identical text
                        // would both appear selected.
                        RadioButton(
                            selected = selectedOption == title,
                            onClick = {
                                focusManager.clearFocus(false)
                                updateCallBack(index, title)
                            },
                            enabled = !isReadOnly,
                            colors = RadioButtonDefaults.colors(
                                selectedColor = BoldDeskTheme.colors.accentColor,
                                unselectedColor = BoldDeskTheme.colors.borderSecondaryColor,
                                disabledSelectedColor = BoldDeskTheme.colors.fieldDisabledColor,
                                disabledUnselectedColor = BoldDeskTheme.colors.fieldDisabledColor
                            )
                        )
                        Text(
                            text = title,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
            // The error line appears when there is message text or the field is invalid. Because
            // an invalid field always gets the fallback text above, it never renders an empty
            // error line.
            if (!gotError.isNullOrEmpty() || !isValid) {
                Text(
                    text = gotError.orEmpty(),
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                    color = BoldDeskTheme.colors.errorColor,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
    /**
     * Draws a modal list of options only while isVisible is true and reports a tapped option's
     * text, and optionally its position, to the caller. ModalBottomSheet is experimental Material3
     * API, hence the opt-in.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun BottomSheetWidget(
        title: String,
        options: MutableList<String>?,
        isVisible: MutableState<Boolean>,
        updateCallBack: ((String) -> Unit),
        updateCallBack1: ((Int) -> Unit)? = null
    ) {
        // The sheet state is remembered outside the visibility check, so it survives the sheet
        // being hidden and shown again.
        val sheetState = rememberModalBottomSheetState()
        if (isVisible.value) {
            // Dismissing by swipe or outside tap flips the flag, which is true whenever the sheet
            // is drawn, so it closes.
            ModalBottomSheet(
                containerColor = BoldDeskTheme.colors.backgroundColor,
                onDismissRequest = {
                    isVisible.value = !isVisible.value
                },
                sheetState = sheetState
            ) {
                // A null options list yields an empty sheet. The loop index is what
                // updateCallBack1 receives, e.g. tapping the third entry passes 2.
                options?.forEachIndexed { returnStatusIndex, it ->
                    Row(
                        modifier = Modifier
                            .clickable {
                                // The text callback runs first, then the optional index callback,
                                // and only then the flag is flipped to close the sheet.
                                updateCallBack(it)
                                if (updateCallBack1 != null) {
                                    updateCallBack1(returnStatusIndex)
                                }
                                isVisible.value = !isVisible.value
                            }
                            .fillMaxWidth()
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Center
                        ) {
                            Text(it,
                                fontSize = 19.sp,
                                color = BoldDeskTheme.colors.textPrimaryColor)

                        }

                    }
                }
            }
        }
    }

    /*
     * Date picker component
     */
    @Composable
    fun DatePickerBox(
        label: String? = "",
        errorText: String? = "",
        isMandatory: Boolean = false,
        noteMessage: String? = "",
        selectedDate: String,
        index: Int,
        updateCallBack: (Int, Long?) -> Unit,
        isValid: Boolean = true,
        focusManager: FocusManager,
        errorInField: String? = "",
        isReadOnly: Boolean = false
    ) {
        // Kept in remember so the modal stays open while the parent recomposes. Only this
        // composable sees the flag: either layout's tap sets it to true, and only the modal's
        // dismiss lambda sets it back to false.
        var showDatePicker by remember { mutableStateOf(false) }
        // A null errorText is treated the same as an empty one, so every later check only needs
        // isEmpty.
        var localErrorMessage: String = errorText ?: ""
        // The generic thisFieldIsRequired message is used only when the field is invalid and the
        // caller gave no text of its own. For example, isValid false with errorText "" shows that
        // resource, while isValid false with errorText "Pick a date" keeps the caller's text.
        if (!isValid) {
            if (localErrorMessage.isEmpty()) {
                localErrorMessage = stringResource(R.string.thisFieldIsRequired)
            }
        }
        // errorInField wins over both sources above, even when isValid is true. For example,
        // errorText "A" and errorInField "B" show "B", and the field is drawn in the error colour.
        if (!errorInField.isNullOrEmpty()) {
            localErrorMessage = errorInField
        }
        // Uses the error colour whenever there is any message or the field is invalid. Because an
        // invalid field always ends up with a non-empty message, in practice this depends only on
        // whether a message exists.
        val borderColor = if (localErrorMessage.isEmpty() && isValid) BoldDeskTheme.colors.borderSecondaryColor
        else BoldDeskTheme.colors.errorColor
        // Decides both the extra top padding and whether the floating label is drawn over the
        // border.
        val hasSelection = selectedDate.isNotEmpty()

        if (ResponsiveDeviceInfo.isMobile()) {
            // Mobile layout
            Column {
                // This outer box takes the tap for the whole field. Its 8dp top padding when a
                // date is set leaves room for the floating label, which is shifted up by 8dp.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (hasSelection) 8.dp else 0.dp)
                        .clickable(enabled = !isReadOnly) {
                            // Focus is cleared first so that no text field elsewhere in the form
                            // stays focused while the modal is shown.
                            focusManager.clearFocus()
                            showDatePicker = true
                        }
                ) {
                    // Inner rectangle with border
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 4.dp, end = 4.dp)
                            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                            .background(
                                if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor,
                                RoundedCornerShape(4.dp)
                            )
                            .padding(
                                horizontal = 16.dp,
                                vertical = if (hasSelection) 16.dp else 16.dp
                            )
                    ) {
                        Row(
                            modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // A read-only empty field shows "--". Otherwise the date is shown, or
                            // the label acts as a placeholder. For example, label "Due" on an
                            // editable empty field shows "Due" in the faded tertiary colour.
                            val displayText: String =
                                if (isReadOnly && selectedDate.isEmpty()) "--"
                                else selectedDate.ifEmpty { label.orEmpty() }

                            Text(
                                text = displayText,
                                color = if (selectedDate.isEmpty()) BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                                else BoldDeskTheme.colors.textPrimaryColor,
                                style = MaterialTheme.typography.bodyLarge
                            )
                            // The inline asterisk appears only while the label is acting as the
                            // placeholder. Once a date is set, or the field is read only, the
                            // floating label carries the " *" instead.
                            if (isMandatory && selectedDate.isEmpty() && !isReadOnly) {
                                Text(
                                    text = "*",
                                    modifier = Modifier.padding(start = 4.dp),
                                    color = BoldDeskTheme.colors.errorColor
                                )
                            }
                            // The weighted spacer pushes the clear icon to the trailing edge of
                            // the row. It is added under the same condition as the icon so that an
                            // empty field keeps its text at the start.
                            if (selectedDate.isNotEmpty() && !isReadOnly) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                            if (selectedDate.isNotEmpty() && !isReadOnly) {
                                // Clears the selected date
                                Box(
                                    modifier = Modifier
                                        .padding(start = 8.dp)
                                        .clickable {
                                            // Sends null instead of changing anything locally. The
                                            // icon disappears only after the parent passes an
                                            // empty selectedDate back in, because this composable
                                            // keeps no copy of the date.
                                            updateCallBack(index, null)
                                        }
                                ) {
                                    CommonWidgets.CustomIcon(data = CustomIcons.CLOSE)
                                }
                            }
                        }
                    }
                    // Floating label over the border once a date is selected or the field is read only
                    if (!hasSelection && !isReadOnly) {
                    } else {
                        // Adds the red " *" as a separate span so that only the asterisk is
                        // coloured as an error and the label text keeps the normal label colour.
                        val annotatedString = buildAnnotatedString {
                            append(label.orEmpty())
                            if (isMandatory) {
                                withStyle(
                                    style = SpanStyle(
                                        color = BoldDeskTheme.colors.errorColor
                                    )
                                ) {
                                    append(" *")
                                }
                            }
                        }
                        // Padding and background come before the offset, so the text and its
                        // filled background move up together over the top border, and the
                        // background hides the border line behind the text. In an error state the
                        // label takes borderColor.
                        Text(
                            text = annotatedString,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.W400,
                                fontSize = FontSize.small
                            ),
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .background(
                                    if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor
                                )
                                .padding(horizontal = 4.dp)
                                .offset(y = (-8).dp),
                            color = if (localErrorMessage.isEmpty() && isValid) BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                            else borderColor
                        )
                    }
                }

                // Shows the error line whenever a message exists or the field is invalid. Since
                // being invalid always produces a message, the Text never receives an empty
                // string.
                if (!(localErrorMessage.isEmpty() && isValid)) {
                    Text(
                        text = localErrorMessage,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp)
                    )
                }
            }
        } else {
            // Desktop layout
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
                // In this layout the label always sits above the value, with an asterisk whenever
                // the field is mandatory. noteMessage is read only here and is shown as a tooltip.
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = label.orEmpty(),
                        color = BoldDeskTheme.colors.textPrimaryColor,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500)
                    )
                    if (isMandatory) {
                        Text(text = " *", color = BoldDeskTheme.colors.errorColor)
                    }
                    if (!noteMessage.isNullOrEmpty()) {
                        CommonWidgets.GetTooltipWidget(content = noteMessage)
                    }
                }
                Box(
                    modifier = Modifier
                        .clickable(enabled = !isReadOnly) {
                            focusManager.clearFocus()
                            showDatePicker = true
                        }
                ) {
                    Column {
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            horizontalArrangement = Arrangement.SpaceBetween,
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The label is already shown above, so an empty editable field uses
                            // the selectADate resource as its placeholder instead of repeating the
                            // label.
                            val displayText: String =
                                if (isReadOnly && selectedDate.isEmpty()) "--"
                                else selectedDate.ifEmpty { stringResource(R.string.selectADate) }

                            Text(
                                text = displayText,
                                color = if (selectedDate.isEmpty()) BoldDeskTheme.colors.textPlaceHolderColor
                                else BoldDeskTheme.colors.textPrimaryColor,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W400)
                            )
                            // Same spacer-then-icon pairing as the mobile row, with extra end
                            // padding so the icon does not touch the edge of the underline.
                            if (selectedDate.isNotEmpty() && !isReadOnly) {
                                Spacer(modifier = Modifier.weight(1f))
                            }
                            if (selectedDate.isNotEmpty() && !isReadOnly) {
                                // Clears the selected date
                                Box(
                                    modifier = Modifier
                                        .padding(start = 8.dp, end = 10.dp)
                                        .clickable {
                                            updateCallBack(index, null)
                                        }
                                ) {
                                    CommonWidgets.CustomIcon(data = CustomIcons.CLOSE)
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        // A 2dp bar takes the place of a border here. Its colour depends only on
                        // localErrorMessage, which matches the mobile check because an invalid
                        // field always has a message.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .background(if (localErrorMessage.isNotEmpty()) BoldDeskTheme.colors.errorColor else BoldDeskTheme.colors.borderSecondaryColor)
                        )
                    }
                }

                if (!(localErrorMessage.isEmpty() && isValid)) {
                    Text(
                        text = localErrorMessage,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 1.dp, top = 4.dp)
                    )
                }
            }
        }

        // The modal is composed outside both layout branches, so it works the same on mobile and
        // desktop. Its first lambda only forwards the picked millis with the index and does not
        // touch showDatePicker, which is reset only through the second lambda. selectedDate is
        // passed on as the current value.
        if (showDatePicker) {
            DatePickerModal(
                { dateMillis ->
                    updateCallBack(index, dateMillis)
                },
                {
                    showDatePicker = false
                },
                selectedDate
            )
        }
    }

    /**
     * Stateless about the value itself: nothing here stores the chosen DateTime, so a selection or
     * clear only shows after the caller updates selectedDateTimeText and selectedDateTime and this
     * recomposes. The index is passed back unchanged so one callback can serve many fields.
     */
    @Composable
    fun DateTimePickerBox(
        label: String? = "",
        errorText: String? = "",
        isMandatory: Boolean = false,
        noteMessage: String? = "",
        selectedDateTimeText: String?,
        selectedDateTime: DateTime?,
        index: Int,
        updateCallBack: (Int, DateTime?) -> Unit,
        isValid: Boolean = true,
        focusManager: FocusManager,
        errorInField: String? = "",
        isReadOnly: Boolean = false,
    ) {
        // Remembered across recompositions and false on first composition. The modal at the end is
        // composed only while this is true, so tapping the field opens it and either modal
        // callback closes it.
        var showPicker by remember { mutableStateOf(false) }

        // The message is resolved in order of rising priority. errorText comes first. If isValid
        // is false and errorText is blank, the required-field string replaces it. A non-empty
        // errorInField then overrides both. For example, isValid=false, errorText="" and
        // errorInField="" yields the required string, while errorInField="Bad" yields "Bad".
        var localErrorMessage = errorText

        if (!isValid) {
            localErrorMessage = errorText.orEmpty().ifEmpty {
                stringResource(R.string.thisFieldIsRequired)
            }
        }
        // This applies even when isValid is true, so a field-level error alone is enough to turn
        // the border and message red.
        if (errorInField.orEmpty().isNotEmpty()) {
            localErrorMessage = errorInField
        }

        val borderColor =
            if (localErrorMessage.orEmpty().isEmpty() && isValid) {
                BoldDeskTheme.colors.borderSecondaryColor
            } else {
                BoldDeskTheme.colors.errorColor
            }
        // Null and empty both count as no value, for the top padding, the floating label and the
        // display text below.
        val hasSelection = !selectedDateTimeText.isNullOrEmpty()

        // The layout is chosen by device type. Both branches share the resolved message, the click
        // behaviour and the modal below.
        if (ResponsiveDeviceInfo.isMobile()) {
            Column {
                // Tapping is disabled when read-only, so the picker cannot open. clearFocus runs
                // before showPicker so a focused text field elsewhere gives up focus before the
                // modal appears.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(top = if (hasSelection) 8.dp else 0.dp)
                            .clickable(enabled = !isReadOnly) {
                                focusManager.clearFocus()
                                showPicker = true
                            },
                ) {
                    // Modifier order matters here. The first 4dp padding insets the border and
                    // fill from the outer box. The border and background are then drawn on that
                    // area, and the final 16dp padding spaces the text inside them.
                    Box(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .then(Modifier.padding(start = 4.dp, end = 4.dp))
                                .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                                .background(
                                    if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor,
                                    RoundedCornerShape(4.dp),
                                )
                                .then(Modifier.padding(horizontal = 16.dp, vertical = 16.dp)),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        Row(verticalAlignment = Alignment.Top) {
                            // The read-only case is checked first, so a read-only field with no
                            // value shows "--" rather than its label as a placeholder. An editable
                            // empty field shows the label; otherwise the selected text is shown.
                            val displayText =
                                when {
                                    isReadOnly && selectedDateTimeText.isNullOrEmpty() -> "--"
                                    selectedDateTimeText.isNullOrEmpty() -> label
                                    else -> selectedDateTimeText
                                }
                            Text(
                                text = displayText.orEmpty(),
                                color =
                                    if (selectedDateTimeText.isNullOrEmpty()) {
                                        BoldDeskTheme.colors.textTertiaryColor.copy(
                                            alpha = 0.7f,
                                        )
                                    } else {
                                        BoldDeskTheme.colors.textPrimaryColor
                                    },
                                style = MaterialTheme.typography.bodyLarge,
                            )
                            // The inline asterisk shows only while the field is empty and
                            // editable. Once a value is set, the floating label carries the
                            // asterisk instead.
                            if (isMandatory &&
                                selectedDateTimeText.isNullOrEmpty() &&
                                !isReadOnly
                            ) {
                                Text(
                                    text = "*",
                                    color = BoldDeskTheme.colors.errorColor,
                                    modifier = Modifier.padding(start = 4.dp),
                                )
                            }
                            // The weighted Spacer pushes the icon to the far end of the row. The
                            // icon is offered only when there is a value to clear and the field is
                            // editable.
                            if (!selectedDateTimeText.isNullOrEmpty() && !isReadOnly) {
                                Spacer(modifier = Modifier.weight(1f))
                                Box(
                                    modifier =
                                        Modifier
                                            .padding(start = 8.dp)
                                            .clickable {
                                                // Sending null is how a clear is reported. The field
                                                // keeps showing the old text until the caller passes
                                                // new values back in.
                                                updateCallBack(index, null)
                                            },
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    CommonWidgets.CustomIcon(CustomIcons.CLOSE)
                                }
                            }
                        }
                    }
                    // Floating label drawn over the top border once a value is set or the field is read-only
                    if (hasSelection || isReadOnly) {
                        // The label's background uses the same color as the field fill. Shifted up
                        // 8dp, it covers the part of the top border behind the text, giving the
                        // notched look.
                        Text(
                            text =
                                buildAnnotatedString {
                                    append(label.orEmpty())
                                    if (isMandatory) {
                                        withStyle(SpanStyle(color = BoldDeskTheme.colors.errorColor)) {
                                            append(" *")
                                        }
                                    }
                                },
                            color =
                                if (localErrorMessage.orEmpty().isEmpty() && isValid) {
                                    BoldDeskTheme.colors.textTertiaryColor.copy(
                                        alpha = 0.7f,
                                    )
                                } else {
                                    borderColor
                                },
                            style =
                                MaterialTheme.typography.labelSmall.copy(
                                    fontSize = FontSize.small,
                                    fontWeight = FontWeight.W400,
                                ),
                            modifier =
                                Modifier
                                    .padding(start = 12.dp)
                                    .background(
                                        if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor,
                                    )
                                    .padding(horizontal = 4.dp)
                                    .offset(y = (-8).dp),
                        )
                    }
                }
                // When isValid is false the resolved message is never empty, because the required
                // fallback filled it. So this shows either a caller message or the required text.
                if (localErrorMessage.orEmpty().isNotEmpty() || !isValid) {
                    Text(
                        text = localErrorMessage.orEmpty(),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier =
                            Modifier
                                .padding(start = 16.dp, top = 4.dp),
                    )
                }
            }
        } else {
            // The non-mobile layout shows the label as a fixed heading above the value, so the
            // value row uses a generic placeholder instead of the label.
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = label.orEmpty(),
                        color = BoldDeskTheme.colors.textPrimaryColor,
                        style =
                            MaterialTheme.typography.labelSmall.copy(
                                fontWeight = FontWeight.W500,
                            ),
                    )
                    if (isMandatory) {
                        Text(
                            text = " *",
                            color = BoldDeskTheme.colors.errorColor,
                        )
                    }
                    // The tooltip is shown only in this layout. The mobile branch never renders
                    // noteMessage.
                    if (noteMessage.orEmpty().isNotEmpty()) {
                        CommonWidgets.GetTooltipWidget(noteMessage.orEmpty())
                    }
                }

                // This box has the same read-only guard and focus clearing as the mobile box, so
                // both layouts open the picker the same way.
                Box(
                    modifier =
                        Modifier
                            .clickable(enabled = !isReadOnly) {
                                focusManager.clearFocus()
                                showPicker = true
                            },
                ) {
                    Column {
                        Spacer(modifier = Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            val displayText =
                                when {
                                    // As on mobile, "--" takes precedence for empty read-only
                                    // fields, before the placeholder string.
                                    isReadOnly && selectedDateTimeText.isNullOrEmpty() -> "--"
                                    selectedDateTimeText.isNullOrEmpty() -> stringResource(R.string.selectADateTime)
                                    else -> selectedDateTimeText
                                }
                            Text(
                                text = displayText,
                                color =
                                    if (selectedDateTimeText.isNullOrEmpty()) {
                                        BoldDeskTheme.colors.textPlaceHolderColor
                                    } else {
                                        BoldDeskTheme.colors.textPrimaryColor
                                    },
                                style =
                                    MaterialTheme.typography.labelSmall.copy(
                                        fontWeight = FontWeight.W400,
                                    ),
                            )
                            // The clear icon has the same conditions and callback as on mobile,
                            // with extra end padding so it sits inside the row edge.
                            if (!selectedDateTimeText.isNullOrEmpty() && !isReadOnly) {
                                Spacer(modifier = Modifier.weight(1f))
                                Box(
                                    modifier =
                                        Modifier
                                            .padding(start = 8.dp, end = 10.dp)
                                            .clickable {
                                                updateCallBack(index, null)
                                            },
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    CommonWidgets.CustomIcon(CustomIcons.CLOSE)
                                }
                            }
                        }
                        Spacer(modifier = Modifier.height(12.dp))
                        // This 2dp bar is the field's underline. It checks only the resolved
                        // message, which already covers isValid=false through the required
                        // fallback.
                        Box(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(2.dp)
                                    .background(
                                        if (localErrorMessage
                                                .orEmpty()
                                                .isNotEmpty()
                                        ) {
                                            BoldDeskTheme.colors.errorColor
                                        } else {
                                            BoldDeskTheme.colors.borderSecondaryColor
                                        },
                                    ),
                        )
                    }
                }
                // The message sits 1dp in from the left, to line up with the label column rather
                // than the mobile border inset.
                if (localErrorMessage.orEmpty().isNotEmpty() || !isValid) {
                    Text(
                        text = localErrorMessage.orEmpty(),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier =
                            Modifier
                                .padding(start = 1.dp, top = 4.dp),
                    )
                }
            }
        }

        // The modal is composed after either layout, so both share it. Selecting reports the new
        // value with the field's index and closes the picker. Dismissing only closes it, so the
        // current value is left untouched and updateCallBack is not called.
        if (showPicker) {
            DateTimePickerModal(
                selectedDateTime,
                onConfirm = { newDateTime ->
                    updateCallBack(index, newDateTime)
                    showPicker = false
                },
                onDismiss = {
                    showPicker = false
                },
            )
        }
    }

    // Labelled text field for tablets with an underline, an optional tooltip and an error line.
    @Composable
    fun CustomTextFieldForTablet(
        value: Any?,
        label : String,
        errorMessage : String? = "",
        isMandatory : Boolean = false,
        placeholder : String? = "",
        index : Int,
        updateCallBack: (Int, String) -> Unit,
        regexPattern : String? = null,
        isUrl : Boolean = false,
        noteMessage : String? = "",
        isValid : Boolean = true,
        isNumeric : Boolean = false,
        isDecimal : Boolean = false,
        isEmailField : Boolean = false,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        errorInField: String? = "",
        isSingleLineTextBox : Boolean = true,
        isReadOnly : Boolean = false,
        isPhoneNumberValidationRequired:Boolean = false)
    {
        val interactionSource = remember { MutableInteractionSource() } // Used for keyboard focus usage
        // Focus drives the label colour, the underline colour and whether the placeholder shows.
        val isEditorFocused = interactionSource.collectIsFocusedAsState().value
        // The field keeps its own text so typing updates it at once. A non-String value starts the
        // field empty.
        var textFieldValue by remember { mutableStateOf(value as? String ?: "") }
        // When the caller passes a new value, it replaces local text. Any non-String value clears
        // the field.
        LaunchedEffect(value) {
            textFieldValue = if (value is String?) value ?: "" else ""}

        val aboveHelperTextSpace = 12.dp
        // The spacing is converted to pixels once, because the Layout block below works in whole
        // pixels. toInt truncates any fraction.
        val extraSpacePx: Int = with(LocalDensity.current) {
            aboveHelperTextSpace.toPx().toInt()
        }
        val lineToErrorSpace = 6.dp
        val lineToErrorSpacePx: Int = with(LocalDensity.current) {
            lineToErrorSpace.toPx().toInt()
        }

        val localError = remember { mutableStateOf(false) }
        val localErrorMessage = remember { mutableStateOf(errorMessage ?: "") }
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val invalidURL = stringResource(R.string.invalidUrl)
        val _invalidFormat = stringResource(R.string.invalidFormat)
        val inValidNumberOrOutOfRange = stringResource(R.string.inValidNumberOrOutOfRange)
        val emailInvalidMessage = stringResource(R.string.emailIdInnValid)
        val _isValidField = remember { mutableStateOf(isValid) }
        val phonevalidationfail = stringResource(id = R.string.inValidPhoneNumber)
        val phoneNumberValidator = remember { PhoneNumberValidator() }

        //Used for validate the fields
        LaunchedEffect(isValid) {
            when {
                !isValid && fieldIsRequiredText.isNotEmpty() -> {
                    localError.value = true
                    _isValidField.value = false
                    localErrorMessage.value  = fieldIsRequiredText
                }
            }
        }

        // Only a non-empty errorInField shows an error. An empty or null one leaves the current
        // error state as it is.
        LaunchedEffect(errorInField){
            if(errorInField?.isNotEmpty() == true){
                localError.value = true
                localErrorMessage.value = errorInField
            }
        }

        //Creating function if error or tooltip available for any widget its height will be change.
        //childs are ---> 1 - the row item(header title text, mandatory mark & tooltip), 2 - the textbox(TextField),
        //3 - the line(Border line under the TextField), 4 - the error message(Error Text under the border line only for error)
        Layout(
            content = {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        label,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500),
                        color = if (isEditorFocused)
                            BoldDeskTheme.colors.accentColor
                        else BoldDeskTheme.colors.textPrimaryColor
                    )
                    if (isMandatory)
                        Text(" *", color = BoldDeskTheme.colors.errorColor)
                    if(!noteMessage.isNullOrEmpty())
                        CommonWidgets.GetTooltipWidget(noteMessage)
                }

                Box(
                    contentAlignment = Alignment.TopStart,
                ) {
                    val textStyle =
                        MaterialTheme.typography.labelSmall.copy(
                            color = if (!isReadOnly) BoldDeskTheme.colors.textSecondaryColor else BoldDeskTheme.colors.textTertiaryColor,
                            fontWeight = FontWeight.W400
                        )

                    BasicTextField(
                        value = textFieldValue,
                        onValueChange = {
                            textFieldValue = it
                            updateCallBack(index, textFieldValue)

                            //if customTextField validation required
                            var _errorMessage = ""

                            when {
                                // Empty text fails only when the field is mandatory. Then the
                                // caller's errorMessage is preferred over the generic required
                                // text. Empty text on an optional field falls to the last branch
                                // and is valid.
                                isMandatory && textFieldValue.isEmpty() -> {
                                    _isValidField.value = false
                                    _errorMessage = if (!errorMessage.isNullOrEmpty()) errorMessage else fieldIsRequiredText
                                }
                                // Only the first matching kind applies, in this order: URL, email,
                                // phone, regex, then additional validation. Text that matches none
                                // of them counts as valid.
                                textFieldValue.isNotEmpty() ->{
                                    if(isUrl){
                                        if (Patterns.WEB_URL.matcher(textFieldValue).matches()) {
                                            _isValidField.value = true
                                            _errorMessage = ""
                                        } else {
                                            _isValidField.value = false
                                            _errorMessage = invalidURL
                                        }
                                    }else if (isEmailField) {
                                        // A new validator is created on each keystroke, so it
                                        // keeps no state between edits.
                                        val _emailValidator =  EmailValidator()
                                        when {
                                            _emailValidator.isValidEmail(textFieldValue) -> {
                                                _errorMessage = ""
                                                _isValidField.value = true
                                            }
                                            else -> {
                                                _errorMessage = emailInvalidMessage
                                                _isValidField.value = false
                                            }
                                        }
                                    }else if (isPhoneNumberValidationRequired && !phoneNumberValidator.validatePhoneNumber(textFieldValue)) {
                                        _errorMessage = phonevalidationfail
                                        _isValidField.value = false

                                    }  else if (!regexPattern.isNullOrEmpty()) {
                                        val _patternValidator =  PatternValidator()
                                        when {
                                            _patternValidator.isPatternValid(regexPattern, textFieldValue) -> {
                                                _isValidField.value = true
                                                _errorMessage = ""
                                            }
                                            else -> {
                                                _isValidField.value = false
                                                _errorMessage = _invalidFormat
                                            }
                                        }
                                    } else if (additionalFieldValidation != null) {
                                        when {
                                            // When a numeric range is provided, it takes over from
                                            // the length checks. Those are used only when no range
                                            // is set.
                                            additionalFieldValidation.isRangeProvided() -> {
                                                val _numberValidator =  NumberValidator()
                                                // Text that does not parse as a Double fails before
                                                // the range check runs. For example, "12a" gives
                                                // inValidNumberOrOutOfRange.
                                                if(when {
                                                        textFieldValue.toDoubleOrNull() != null -> _numberValidator.isValidNumberField(
                                                            value = textFieldValue.toDouble(),
                                                            minValue = additionalFieldValidation.minValue,
                                                            maxValue = additionalFieldValidation.maxValue,
                                                            isMinInclusive = additionalFieldValidation.isMinInclusive,
                                                            isMaxInclusive = additionalFieldValidation.isMaxInclusive)
                                                        else -> {
                                                            _errorMessage = inValidNumberOrOutOfRange
                                                            _isValidField.value = false
                                                            false
                                                        }
                                                    }){
                                                    //passed
                                                    _isValidField.value = true
                                                    _errorMessage = ""
                                                }else{
                                                    //failed
                                                    _errorMessage = inValidNumberOrOutOfRange
                                                    _isValidField.value = false
                                                }
                                            }
                                            else -> {
                                                // Only bounds that are zero or more go into the
                                                // hint. With minLength 2 and maxLength 10, the hint
                                                // is " the expected value will be in between 2 and
                                                // 10 character length."
                                                var textRange = ""
                                                if (additionalFieldValidation.minLength >= 0 && additionalFieldValidation.maxLength>=0)
                                                    textRange = " " + "the expected value will be in between" + " " + additionalFieldValidation.minLength + " " + "and"  + " " + additionalFieldValidation.maxLength + " " + "character length."
                                                else if (additionalFieldValidation.minLength >= 0)
                                                    textRange =  " " + "the expected value must have minimum length of"  + " " + additionalFieldValidation.minLength + " " + "characters."
                                                else if (additionalFieldValidation.maxLength >= 0)
                                                    textRange =  " " + "the expected value should have the maximum character length of"  + " " + additionalFieldValidation.maxLength + " " + "characters."

                                                when {
                                                    // Both length bounds are inclusive. With minLength 2
                                                    // and maxLength 5, "ab" and "abcde" pass, while "a"
                                                    // and "abcdef" fail.
                                                    textFieldValue.length >= additionalFieldValidation.minLength -> {
                                                        when {
                                                            additionalFieldValidation.maxLength < 0 || textFieldValue.length <= additionalFieldValidation.maxLength -> {
                                                                _isValidField.value = true
                                                                _errorMessage = ""
                                                            }
                                                            else -> {
                                                                _isValidField.value = false
                                                                _errorMessage = errorMessage.orEmpty() + textRange
                                                            }
                                                        }
                                                    }
                                                    else -> {
                                                        _isValidField.value = false
                                                        _errorMessage = errorMessage.orEmpty() + textRange
                                                    }
                                                }
                                            }
                                        }
                                    }else {
                                        _isValidField.value = true
                                        _errorMessage = ""
                                    }
                                }
                                else -> {
                                    _isValidField.value = true
                                    _errorMessage = ""
                                }
                            }

                            if(_errorMessage.isNotEmpty()) {
                                localError.value = true
                                localErrorMessage.value = _errorMessage
                            }else{
                                localError.value = false
                                localErrorMessage.value = ""
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = !isReadOnly,
                        textStyle = textStyle,
                        keyboardOptions = when {
                            // Only one keyboard type applies. isNumeric wins over isDecimal, which
                            // wins over isUrl, then isEmailField.
                            isNumeric -> {
                                KeyboardOptions(keyboardType = KeyboardType.Number)
                            }
                            isDecimal -> {
                                KeyboardOptions(keyboardType = KeyboardType.Decimal)
                            }
                            isUrl -> {
                                KeyboardOptions(keyboardType = KeyboardType.Uri)
                            }
                            isEmailField -> {
                                KeyboardOptions(keyboardType = KeyboardType.Email)
                            }
                            else -> KeyboardOptions.Default
                        },
                        singleLine = isSingleLineTextBox,
//                    Used for keyboard focus usage
                        interactionSource = interactionSource,
                        cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor)
                    )
                    // The placeholder shows only while the field is empty and unfocused, so it
                    // disappears as soon as the field gains focus. A read-only field shows "--"
                    // instead of the placeholder.
                    if (textFieldValue.isEmpty() && !isEditorFocused)
                    {
                        Text(
                            text = if(isReadOnly)
                                "--"
                            else
                                placeholder ?: "",
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textPlaceHolderColor,
                                fontWeight = FontWeight.W400
                            ),
                        )
                    }
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(
                            when {
                                // An error colour takes precedence over the focus colour on the
                                // underline.
                                localError.value -> BoldDeskTheme.colors.errorColor
                                isEditorFocused -> BoldDeskTheme.colors.accentColor
                                else -> BoldDeskTheme.colors.borderSecondaryColor
                            }
                        )
                )
                if (localError.value == true && localErrorMessage.value.isNotEmpty()) {
                    Text(
                        text = localErrorMessage.value,
                        modifier = Modifier.padding(top = lineToErrorSpace),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            },
            modifier = Modifier.padding(horizontal = 10.dp)
        ) { measurables, constraints ->
            val placeables = measurables.map { measurable ->
                measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
            }
            val width = placeables.maxOfOrNull { it.width } ?: 0

            // Children are read by position: header row, field box, underline, then the error
            // text. getOrNull lets a missing child count as zero height.
            val headerLayout = placeables.getOrNull(0)
            val controlLayout = placeables.getOrNull(1)
            val lineLayout = placeables.getOrNull(2)
            // This condition must stay the same as the one that emits the error Text. Otherwise a
            // fourth placeable could be placed while it is hidden, or dropped while it is shown.
            val errorLayout =
                if (localError.value && localErrorMessage.value.isNotEmpty()) placeables.getOrNull(3) else null

            // Without an error text, a small space is kept under the line.
            val bottomHeight = errorLayout?.height ?: lineToErrorSpacePx
            // At density 2, with a 20px header, 24px extra space, a 40px field, a 4px line and no
            // error (12px), the total height is 100px.
            val totalHeight = (headerLayout?.height ?: 0) + extraSpacePx + (controlLayout?.height ?: 0) +
                    (lineLayout?.height ?: 0) + bottomHeight

            // The width is the widest child, capped at the incoming maximum width.
            layout(width = constraints.maxWidth.coerceAtMost(width), totalHeight) {

                var yPos = 0

                /*Positioning the First Row child, the header title.*/
                headerLayout?.place(x = 0, y = yPos)
                // The extra space goes between the header and the field, and matches the space
                // added in totalHeight.
                yPos += (headerLayout?.height ?: 0) + extraSpacePx

                /*Positioning the Second Row child, control, under the 1st row, header title.*/
                controlLayout?.place(x = 0, y = yPos)
                // Each child starts where the previous one ends, so the layout height equals the
                // sum used in totalHeight.
                yPos += controlLayout?.height ?: 0

                /*Positioning the border line under the control.*/
                lineLayout?.place(x = 0, y = yPos)
                yPos += lineLayout?.height ?: 0

                /*Positioning the error message under the border line.*/
                errorLayout?.place(x = 0, y = yPos)
            }
        }
    }

    // ===== Local state/validation helpers for NumberField =====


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
            additionalFieldValidation != null && (additionalFieldValidation.maxValue != null || additionalFieldValidation.minValue != null) &&
                    readNumberValue(numberValue).isNotEmpty() -> {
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
            Spacer(modifier = Modifier.width(4.dp))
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

    // Stores the new value, reports it, then sets the error state from the first rule that applies.
    private fun validateInput(
        updateCallBack: (Int, String) -> Unit,
        index: Int,
        isMandatory: Boolean,
        errorMessage: String,
        isUrl: Boolean,
        invalidUrlText: String,
        isEmailField: Boolean,
        emailIDInvalidText: String,
        regexPattern: String?,
        invalidFormatText: String,
        textValue: MutableState<String>,
        fieldIsRequiredText: String,
        localErrorMessage: MutableState<String>,
        isFieldValid: MutableState<Boolean>,
        localError: MutableState<Boolean>,
        newValue: String
    ) {
        textValue.value = newValue
        // The callback gets the value before any check, so the caller receives invalid input as
        // well.
        updateCallBack(index, newValue)

        // Branch order matters: an empty mandatory field wins over format checks, and URL is
        // tested before email and regex, so a field flagged as both URL and email only gets the
        // URL check.
        localError.value = when {
            isMandatory && textValue.value.isEmpty() -> {
                // An empty errorMessage falls back to fieldIsRequiredText.
                localErrorMessage.value = errorMessage.ifEmpty { fieldIsRequiredText }
                true
            }

            isUrl && textValue.value.isNotEmpty() -> {
                val isValid = Patterns.WEB_URL.matcher(textValue.value).matches()
                localErrorMessage.value = if (!isValid) invalidUrlText else ""
                !isValid
            }

            isEmailField && textValue.value.isNotEmpty() -> {
                val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(textValue.value).matches()
                localErrorMessage.value = if (!isEmailValid) emailIDInvalidText else ""
                !isEmailValid
            }

            regexPattern != null && textValue.value.isNotEmpty() -> {
                // matches needs the whole text to fit the pattern, not just a substring.
                val isValid = regexPattern.toRegex().matches(textValue.value)
                localErrorMessage.value = if (!isValid) invalidFormatText else ""
                !isValid
            }

            // Reached only for a non-empty field with no URL, email or regex rule, and this is the
            // only place isFieldValid becomes true.
            !isFieldValid.value && textValue.value.isNotEmpty() && !isUrl && regexPattern == null -> {
                localErrorMessage.value = ""
                isFieldValid.value = true
                false
            }

            else -> {
                // Covers an empty optional field, or a field already marked valid, and clears any
                // earlier message.
                localErrorMessage.value = ""
                false
            }
        }
    }

    @Composable
    private fun LabelContent(label: String, isMandatory: Boolean) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = label,
                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = .7f)
            )
            // The spacer is added even when no asterisk follows.
            Spacer(modifier = Modifier.width(4.dp))
            if (isMandatory) {
                Text(
                    text = "*",
                    color = BoldDeskTheme.colors.errorColor
                )
            }
        }
    }

    @Composable
    private fun PlaceholderContent(placeholder: String) {
        Text(
            text = placeholder,
            color = BoldDeskTheme.colors.textPlaceHolderColor.copy(alpha = .7f),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
