package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

class DynamicFormWidgets {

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

}
