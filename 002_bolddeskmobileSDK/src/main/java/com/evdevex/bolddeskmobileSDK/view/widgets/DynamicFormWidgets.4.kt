/*
 * Draws a labelled checkbox for a dynamic form and reports changes back to the caller. The widget
 * keeps no state of its own. The caller passes the current value in `checked`, receives `(index,
 * newValue)` through `updateCallBack`, and must recompose with the new value before the box
 * changes. Both the row and the box clear focus before calling back. Read-only mode turns off both
 * paths.
 */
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

/**
 * Has no fields, so every call depends only on its arguments and the theme.
 */
class DynamicFormWidgets {

    /**
    * Display the checkbox widget with a label and optional tooltip message.
    *
    * @param label The label text displayed next to the checkbox.
    * @param checked The current state of the checkbox (checked or unchecked).
    * @param isMandatory Indicates whether the checkbox is mandatory. Default is false.
    * @param index The index of the checkbox in a list, used for callback purposes.
    * @param updateCallBack The lambda function to be executed when the checkbox state changes.
    * @param noteMessage An optional tooltip message displayed with the checkbox. Default is an empty string.
    * @param errorMessage An optional error message to be displayed if the checkbox is invalid.
    * @param isValid Indicates whether the checkbox state is valid. Default is true.
    * @param focusManager The focus manager whose focus is cleared when the checkbox state changes. Default is LocalFocusManager.current.
    * @param isReadOnly Indicates if the checkbox is in a read-only mode. If true, the checkbox is non-interactive.
    *
    * @return Unit This method does not return a value but renders the checkbox widget.
    */

    @Composable
    fun CheckboxWidget(
            label: String,
            checked: Boolean,
            isMandatory: Boolean = false,
            index: Int,
            updateCallBack: (Int, Boolean) -> Unit,
            noteMessage: String = "",
            errorMessage: String = "",
            isValid: Boolean = true,
            focusManager: FocusManager = LocalFocusManager.current,
            isReadOnly: Boolean = false
    ) {
        // Shadows the parameter so that a fallback text can replace an empty message.
        // `stringResource` can only be read during composition, which is why the fallback is
        // chosen here and not in a click handler.
        var errorMessage = errorMessage
        // The fallback is used only when the field is invalid and no message was given. With
        // `isValid=false` and `errorMessage=""` it becomes the required-field text. A non-empty
        // message is always kept as given.
        if (!isValid && errorMessage.isEmpty()) {
            errorMessage = stringResource(id = R.string.thisFieldIsRequired)
        }
        Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // Makes the whole row, label included, toggle the value. It sends `!checked`, so with
            // `checked=false` the callback gets `(index, true)`. The change is shown only after
            // the caller recomposes.
            Row(
                    modifier = Modifier.clickable(enabled = !isReadOnly, onClick = {
                        focusManager.clearFocus()
                        updateCallBack.invoke(
                                index, !checked
                        )
                    }),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
            ) {
                // Clicks on the box itself go through this path instead of the row, passing the
                // value Compose gives. Focus is cleared first in both paths, so a focused form
                // field loses focus before the caller handles the change. When `isReadOnly` is
                // true, both this and the row click are disabled and the disabled colors apply.
                Checkbox(checked = checked, onCheckedChange = {
                    focusManager.clearFocus()
                    updateCallBack.invoke(index, it)
                }, colors = CheckboxDefaults.colors(
                        checkedColor = BoldDeskTheme.colors.accentColor,
                        uncheckedColor = BoldDeskTheme.colors.borderSecondaryColor,
                        disabledCheckedColor = BoldDeskTheme.colors.fieldDisabledColor,
                        disabledUncheckedColor = BoldDeskTheme.colors.fieldDisabledColor
                ),
                        enabled = !isReadOnly
                )

                // Moves the label 4dp left, toward the checkbox.
                Text(
                        modifier = Modifier.offset(x = (-4).dp),
                        text = label,
                        style = MaterialTheme.typography.labelSmall.copy(
                            color = BoldDeskTheme.colors.textSecondaryColor,
                            fontWeight = FontWeight.W400
                    )
                )
                // The asterisk comes right after the label. It does not depend on `isValid`.
                if (isMandatory)
                    Text(text = "*", color = BoldDeskTheme.colors.errorColor)
                // Shows a tooltip only when a note is given. Empty notes add nothing to the row.
                if (noteMessage.isNotEmpty()) {
                    CommonWidgets.GetTooltipWidget(noteMessage)
                }
            }
            // Shows a message that was passed in even while `isValid` is true. An invalid field
            // with no message given shows the fallback from above.
            if (errorMessage.isNotEmpty() || !isValid) {
                Text(
                        text = errorMessage,
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
