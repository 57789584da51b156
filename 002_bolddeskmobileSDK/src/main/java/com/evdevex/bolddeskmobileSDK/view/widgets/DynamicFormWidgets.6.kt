/*
 * Renders one date field of a dynamic form, either as a bordered box with a floating label on
 * mobile or as a label, value row and underline otherwise, chosen by
 * ResponsiveDeviceInfo.isMobile(). The current date comes in only as the display string
 * selectedDate, and changes go out only through updateCallBack with the field's index: millis from
 * the picker, or null when the user clears the value. Tapping the field clears focus and sets
 * local state that shows DatePickerModal, and the modal's second lambda hides it again. One error
 * message is worked out per composition and drives the border colour, the label colour and the
 * error line under the field.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

/*
 * DynamicForm Widgets class
 * This class contains utility methods for rendering and interacting with dynamic form widgets.
 */
internal class DynamicFormWidgets {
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
                                    CommonWidgets.CustomIcon(value = "\ue817")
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
                            append(label)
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
                                    CommonWidgets.CustomIcon(value = "\ue817")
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
}
