/*
 * Renders one single-choice field of a dynamic form as a label row, a horizontal row of radio
 * options and an optional error line. The widget holds no selection state of its own. The caller
 * passes selectedOption, receives the field index and the tapped option through updateCallBack,
 * and recomposes with the new value. Read-only mode disables every tap target, and the disabled
 * colours then apply.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

internal class DynamicFormWidgets {

    // Radio-button form widget: draws a labelled group of radio options with an
    // optional mandatory marker, a tooltip for notes, and error text when the value is invalid.
    @Composable
    fun RadioButtonWidget(
        options: List<String>,
        selectedOption: String,
        label: String,
        isMandatory: Boolean = false,
        index:Int,
        updateCallBack: (index:Int, selectedValue: String?) -> Unit,
        noteMessage: String = "",
        errorMessage: String = "",
        isValid: Boolean = true,
        focusManager: FocusManager,
        isReadOnly:Boolean = false
    ) {
        // A passed errorMessage is kept even when isValid is true, so the caller can show a
        // message without marking the field invalid.
        var localErrorMessage = errorMessage
        if (!isValid) {
            // An invalid field with no message falls back to the required-field string, so an
            // invalid field gets visible error text.
            localErrorMessage = if (errorMessage.isEmpty()) stringResource(R.string.thisFieldIsRequired) else errorMessage
        }
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.padding(start = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    color = BoldDeskTheme.colors.textPrimaryColor,
                    style = MaterialTheme.typography.labelSmall.copy( fontWeight = FontWeight(500))
                )
                // The asterisk only marks the field as mandatory. Whether an empty choice is an
                // error is decided by the caller through isValid.
                if (isMandatory) {
                    Text(
                        text = " *",
                        color = BoldDeskTheme.colors.errorColor
                    )
                }
                if (noteMessage.isNotEmpty()) {
                    CommonWidgets.GetTooltipWidget(noteMessage)
                }
            }
            Row(horizontalArrangement = Arrangement.SpaceBetween) {
                options.forEach { option ->
                    Row(modifier = Modifier.clickable(enabled = !isReadOnly){
                        // Focus is cleared before reporting, so a text field elsewhere in the form
                        // loses focus when a choice is made.
                        focusManager.clearFocus()
                        // The whole option row is clickable, so tapping the option text selects it
                        // as the radio button does.
                        updateCallBack(index,option)
                    }, verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = selectedOption == option,
                            onClick = {
                                focusManager.clearFocus()
                                updateCallBack(index,option)
                            },
                            enabled = !isReadOnly,
                            colors = RadioButtonDefaults.colors(
                                selectedColor = BoldDeskTheme.colors.accentColor,
                                unselectedColor = BoldDeskTheme.colors.borderSecondaryColor,
                                disabledSelectedColor = BoldDeskTheme.colors.fieldDisabledColor,
                                disabledUnselectedColor = BoldDeskTheme.colors.fieldDisabledColor
                            )
                        )
                        Text(text = option, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
            if (localErrorMessage.isNotEmpty() || !isValid) {
                Text(
                    text = localErrorMessage,
                    modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                    color = BoldDeskTheme.colors.errorColor,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }

}
