package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Patterns
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator

object DynamicFormWidgets {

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
        noteMessage : String = "",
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
                    if(noteMessage.isNotEmpty())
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
                                    }else if (isPhoneNumberValidationRequired && !phoneNumberValidator.isPhoneNumberValid(textFieldValue)) {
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

                                                // This branch requires errorMessage to be non-null.
                                                // A null value throws NullPointerException here,
                                                // before any length check runs.
                                                errorMessage!!
                                                when {
                                                    // Both length bounds are inclusive. With minLength 2
                                                    // and maxLength 5, "ab" and "abcde" pass, while "a"
                                                    // and "abcdef" fail.
                                                    textFieldValue.length >= additionalFieldValidation.minLength -> {
                                                        when {
                                                            textFieldValue.length <= additionalFieldValidation.maxLength -> {
                                                                _isValidField.value = true
                                                                _errorMessage = ""
                                                            }
                                                            else -> {
                                                                _isValidField.value = false
                                                                _errorMessage = errorMessage + textRange
                                                            }
                                                        }
                                                    }
                                                    else -> {
                                                        _isValidField.value = false
                                                        _errorMessage = errorMessage + textRange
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
}
