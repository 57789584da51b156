/*
 * Renders one tablet-style form text field as a custom Layout that stacks a label row, the input
 * with its placeholder, a coloured divider line and an optional error line. Text is held locally
 * and reported to the caller through updateCallBack with the field index on every edit. Validation
 * runs inside onValueChange and sets the shared localError, localErrorMessage and isFieldValid
 * state. Three LaunchedEffects let the caller push in new text, a validity flag or an error
 * string. The measure policy reads the same error state, so the error line is both composed and
 * placed only while an error with a message exists.
 */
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
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

class DynamicFormWidgets {

    // Tablet text field with label, mandatory marker, tooltip, placeholder and validation error text.
    @Composable
    fun CustomTextFieldForTablet(
        value: Any?,
        label: String,
        errorMessage: String = "",
        isMandatory: Boolean = false,
        placeholder: String = "",
        index: Int,
        updateCallBack: (Int, String?) -> Unit,
        regexPattern: String? = null,
        isUrl: Boolean = false,
        noteMessage: String = "",
        isValid: Boolean = true,
        isNumeric: Boolean = false,
        isDecimal: Boolean = false,
        isEmailField: Boolean = false,
        additionalFieldValidation: AdditionalFieldValidation? = null,
        errorInField: String? = "",
        isSingleLineTextBox: Boolean = true,
        isReadOnly: Boolean = false
    ) {
        val interactionSource = remember { MutableInteractionSource() }
        // Focus state drives three things: the label colour, the divider colour and whether the
        // placeholder is shown.
        val isFocused = interactionSource.collectIsFocusedAsState().value
        // Starts from value only when it is a String; any other type or null gives an empty field.
        var textFieldValue by remember { mutableStateOf((value as? String) ?: "") }
        // Syncs caller text into local state only when it is a non-null String that differs from
        // what is shown. A null or non-String value therefore never clears text the user typed.
        LaunchedEffect(value) {
            val incomingText = value as? String
            if (incomingText != null && incomingText != textFieldValue) {
                textFieldValue = incomingText
            }
        }
        val verticalSpacing = 12.dp
        // MeasurePolicy works in whole pixels, so the dp spacing is converted here and truncated
        // by toInt. For example, 12.dp at density 2.0 gives 24px.
        val verticalSpacingPx = with(LocalDensity.current) { verticalSpacing.toPx().toInt() }
        val errorTopSpacing = 6.dp
        val errorTopSpacingPx = with(LocalDensity.current) { errorTopSpacing.toPx().toInt() }
        var localError by remember { mutableStateOf(false) }
        // Seeded once from errorMessage. A later change to that parameter only appears through the
        // mandatory-empty branch in onValueChange.
        var localErrorMessage by remember { mutableStateOf(errorMessage) }
        val fieldIsRequiredText = stringResource(R.string.thisFieldIsRequired)
        val invalidUrlText = stringResource(R.string.invalidUrl)
        val invalidFormatText = stringResource(R.string.invalidFormat)
        val inValidNumberOrOutOfRange = stringResource(R.string.inValidNumberOrOutOfRange)
        val emailIDInvalidText = stringResource(R.string.emailIdInnValid)
        var isFieldValid by remember { mutableStateOf(isValid) }
        // Acts only when the caller's flag differs from local validity. Turning it false shows the
        // generic required message; turning it true clears the error.
        LaunchedEffect(isValid) {
            if (isFieldValid != isValid) {
                isFieldValid = isValid
                if (!isValid) {
                    localErrorMessage = fieldIsRequiredText
                }
                localError = !isValid
            }
        }
        // Can only raise an error. A null or empty errorInField leaves the current error state as
        // it is.
        LaunchedEffect(errorInField) {
            if (!errorInField.isNullOrEmpty()) {
                localErrorMessage = errorInField
                localError = true
            }
        }
        Layout(
            modifier = Modifier.padding(horizontal = 10.dp),
            content = {
                // Label Section (index 0)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Accent colour marks the focused field's label.
                    val textColor = if(isFocused)
                        BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.textPrimaryColor
                    Text(
                        text = label,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.W500
                        ),
                        color = textColor
                    )
                    if(isMandatory) {
                        Text(
                            text = " *",
                            color = BoldDeskTheme.colors.errorColor
                        )
                    }
                    // The tooltip is added only when there is note text.
                    if(noteMessage.isNotEmpty()) {
                        CommonWidgets.GetTooltipWidget(noteMessage)
                    }
                }

                // TextField Section (index 1)
                Box(
                    contentAlignment = Alignment.TopStart
                ) {
                    BasicTextField(
                        value = textFieldValue,
                        onValueChange = { newValue ->
                            textFieldValue = newValue
                            updateCallBack(index, newValue)
                            isFieldValid = true
                            localError = false
                            if (isMandatory && newValue.isEmpty()) {
                                // A caller-supplied errorMessage wins over the generic required
                                // text.
                                localErrorMessage = errorMessage.ifEmpty { fieldIsRequiredText }
                                isFieldValid = false
                                localError = true
                            } else if (newValue.isNotEmpty()) {
                                // Checks run in order and the first failure wins. With isUrl and a
                                // regexPattern both set, "abc" reports the invalid-URL text. The
                                // additionalFieldValidation branch only tests whether the text
                                // parses as a Double, so "12a" fails and "12.5" passes. Empty
                                // non-mandatory text skips all checks and ends with no error.
                                val formatError = when {
                                    isUrl && !Patterns.WEB_URL.matcher(newValue).matches() -> invalidUrlText
                                    isEmailField && !Patterns.EMAIL_ADDRESS.matcher(newValue).matches() ->
                                        emailIDInvalidText
                                    !regexPattern.isNullOrEmpty() && !Regex(regexPattern).matches(newValue) ->
                                        invalidFormatText
                                    additionalFieldValidation != null && newValue.toDoubleOrNull() == null ->
                                        inValidNumberOrOutOfRange
                                    else -> null
                                }
                                if (formatError != null) {
                                    localErrorMessage = formatError
                                    isFieldValid = false
                                    localError = true
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isReadOnly,
                        textStyle = MaterialTheme.typography.labelSmall.copy(
                            color = if(!isReadOnly)
                                BoldDeskTheme.colors.textSecondaryColor
                            else
                                BoldDeskTheme.colors.textTertiaryColor,
                            fontWeight = FontWeight.W400
                        ),
                        keyboardOptions =
                            if(isNumeric) KeyboardOptions(keyboardType = KeyboardType.Number)
                            else if(isDecimal) {
                                KeyboardOptions(keyboardType = KeyboardType.Decimal)
                            } else if(isUrl) {
                                KeyboardOptions(keyboardType = KeyboardType.Uri)
                            } else if (isEmailField) {
                                KeyboardOptions(keyboardType = KeyboardType.Email)
                            } else KeyboardOptions.Default,
                        singleLine = isSingleLineTextBox,
                        interactionSource = interactionSource,
                        cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor),
                    )

                    // The placeholder is drawn over the empty input only while it is unfocused. A
                    // read-only field shows "--" instead of the placeholder.
                    if (textFieldValue.isEmpty() && !isFocused) {
                        Text(
                            text = if(isReadOnly) "--" else placeholder,
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textPlaceHolderColor,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                }

                // Bottom Divider (index 2)
                Box(
                    modifier = Modifier.fillMaxWidth().height(2.dp)
                        .background(
                            if(localError) {
                                // The error colour takes priority over the focus colour.
                                BoldDeskTheme.colors.errorColor
                            } else if(isFocused) {
                                BoldDeskTheme.colors.accentColor
                            } else {
                                BoldDeskTheme.colors.borderSecondaryColor
                            }
                        )
                )

                // Local Error Text Section (index 3) - only show when conditions are met
                if (localError && localErrorMessage.isNotEmpty()) {
                    // Composed as a fourth child only under this condition, which the measure
                    // policy repeats when picking placeables.
                    Text(
                        text = localErrorMessage,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(top = errorTopSpacing)
                    )
                }
                // When false, nothing is composed at index 3, so it contributes height 0
            },
            measurePolicy = remember(verticalSpacingPx, errorTopSpacingPx) {
                // Keyed on the pixel spacings so a density change rebuilds the policy. localError
                // and localErrorMessage are read during measurement, so changes to them trigger a
                // new measure without rebuilding the policy.
                MeasurePolicy { measurables, constraints ->
                    val childConstraints = constraints.copy(minHeight = 0)
                    val placeables = measurables.map { it.measure(childConstraints) }
                    val labelPlaceable = placeables[0]
                    val fieldPlaceable = placeables[1]
                    val dividerPlaceable = placeables[2]
                    val errorPlaceable =
                        if (localError && localErrorMessage.isNotEmpty()) placeables.getOrNull(3) else null
                    // Each section sits below the previous one plus spacing. For example: label
                    // 20px with 24px spacing puts fieldTop at 44. A 40px field then puts
                    // dividerTop at 44+40+24=108. A 4px divider puts errorTop at 112.
                    val fieldTop = labelPlaceable.height + verticalSpacingPx
                    val dividerTop = fieldTop + fieldPlaceable.height + verticalSpacingPx
                    val errorTop = dividerTop + dividerPlaceable.height
                    // Without an error message, keep a small gap below the divider
                    val totalHeight = errorTop + (errorPlaceable?.height ?: errorTopSpacingPx)
                    // Width is the widest child, clamped into the incoming constraints. If there
                    // are no children it falls back to 0 before clamping.
                    val width = (placeables.maxOfOrNull { it.width } ?: 0)
                        .coerceIn(constraints.minWidth, constraints.maxWidth)
                    val height = totalHeight.coerceIn(constraints.minHeight, constraints.maxHeight)
                    layout(width, height) {
                        // All children are left-aligned at x=0. placeRelative mirrors the
                        // positions in right-to-left layouts.
                        labelPlaceable.placeRelative(0, 0)
                        fieldPlaceable.placeRelative(0, fieldTop)
                        dividerPlaceable.placeRelative(0, dividerTop)
                        errorPlaceable?.placeRelative(0, errorTop)
                    }
                }
            }
        )
    }

}
