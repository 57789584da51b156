/*
 * Draws one date field of a dynamic form as a composable. It has an outlined layout with a
 * floating label when ResponsiveDeviceInfo.isMobile() is true, and an underlined layout with the
 * label above it otherwise. The field keeps no date of its own. The caller passes the date as a
 * display string in selectedDate and gets every change through updateCallBack with the field's
 * index: a picked time in milliseconds, or null when the clear icon is tapped. The only local
 * state is the flag that shows DatePickerModal. The flag is set by a tap on the field and cleared
 * by the modal's dismiss callback.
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

/**
 * Holds form widgets as member composables, so callers need an instance of this class to call
 * DatePickerBox.
 */
class DynamicFormWidgets {

    /**
     * Labelled date field with validation text; tapping it opens a date picker.
     */
    @Composable
    fun DatePickerBox(
        label: String = "",
        errorText: String = "",
        isMandatory: Boolean = false,
        noteMessage: String = "",
        selectedDate: String,
        index: Int,
        updateCallBack: (Int, Long?) -> Unit,
        isValid: Boolean = true,
        focusManager: FocusManager,
        errorInField: String = "",
        isReadOnly: Boolean = false
    ) {
        // Kept with remember so the open picker survives recomposition. Both layouts set it to
        // true, and only onDismiss at the bottom sets it back to false.
        var showDatePicker by remember { mutableStateOf(false) }

        // Resolves one message from three inputs. errorInField always wins when it is non-empty.
        // Otherwise an invalid field with an empty errorText falls back to the required-field
        // string. For example, isValid=false, errorText="" and errorInField="" gives the required
        // message, while errorInField="Bad date" shows "Bad date" whatever the other two are.
        var localErrorMessage = errorText
        if(!isValid){
            if(localErrorMessage.isEmpty()) {
                localErrorMessage = stringResource(R.string.thisFieldIsRequired)
            }
        }
        if(errorInField.isNotEmpty()){
            localErrorMessage = errorInField
        }

        // The mobile border and the mobile label colour use the error colour as soon as there is
        // any resolved message or the field is invalid.
        val borderColor = if (localErrorMessage.isEmpty() && isValid) {
            BoldDeskTheme.colors.borderSecondaryColor
        }
        else{
            BoldDeskTheme.colors.errorColor
        }
        // Drives the 8dp top padding on mobile. That padding makes room for the floating label,
        // which is shifted up by 8dp over the border.
        val hasSelection = selectedDate.isNotEmpty()

        if (ResponsiveDeviceInfo.isMobile()) {
            Column {
                // Tapping anywhere on the mobile field opens the picker. The tap is ignored when
                // isReadOnly is true, and focus is cleared first so no other form input stays
                // focused under the dialog.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = if (hasSelection) 8.dp else 0.dp)
                        .clickable(
                            enabled = !isReadOnly
                        ) {
                            focusManager.clearFocus()
                            showDatePicker = true
                        }) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp)
                            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                            .background(
                                if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor
                                else BoldDeskTheme.colors.primaryBackgroundColor,
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 16.dp, vertical = if (hasSelection) 16.dp else 16.dp)
                    ) {
                        Row {
                            // Read-only with no date shows "--". An editable empty field shows the
                            // label itself as a hint. Otherwise the caller's date string is shown
                            // as given, with no formatting here.
                            val shown: String = if (isReadOnly && selectedDate.isEmpty()) {
                                "--"
                            } else if (selectedDate.isEmpty()) {
                                label // Show the label as hint text when no date is selected
                            } else {
                                selectedDate // Show the selected date
                            }

                            Text(
                                text = shown,
                                color = if (selectedDate.isEmpty()) {
                                    // Empty fields show the hint or "--" in a faded tertiary
                                    // colour at 70% alpha, so they look different from a real
                                    // value.
                                    BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                                } else {
                                    BoldDeskTheme.colors.textPrimaryColor
                                },
                                style = MaterialTheme.typography.bodyLarge
                            )
                            // The inline star only appears while the label is acting as the hint.
                            // Once the floating label is drawn, that label carries the star
                            // instead.
                            if (isMandatory && selectedDate.isEmpty() && !isReadOnly) {
                                Text(
                                    text = "*",
                                    color = BoldDeskTheme.colors.errorColor,
                                    modifier = Modifier.padding(start = 4.dp)
                                )
                            }
                            // The clear icon appears only for an editable field with a date. The
                            // weighted spacer pushes it to the row's end.
                            if (selectedDate.isNotEmpty() && !isReadOnly) {
                                Spacer(Modifier.weight(1f))
                                Box(modifier = Modifier
                                    .padding(start = 8.dp)
                                    .clickable {
                                        // Sending null with the index tells the caller to clear
                                        // this field's date. The field redraws empty only when the
                                        // caller passes an empty selectedDate back.
                                        updateCallBack(index, null) // Clear selection
                                    }) {
                                    CommonWidgets.CustomIcon("\ue817")
                                }
                            }
                        }
                    }
                    // Floating label drawn over the top border once a date is shown
                    if (!hasSelection && !isReadOnly) {
                    } else {
                        // The floating label is also drawn for read-only fields that have no date.
                        // Its background matches the field fill, so it hides the border line
                        // behind the text.
                        Text(
                            text = buildAnnotatedString {
                                append(label)
                                if (isMandatory) {
                                    withStyle(SpanStyle(color = BoldDeskTheme.colors.errorColor)) {
                                        append(" *")
                                    }
                                }
                            },
                            color = if (localErrorMessage.isEmpty() && isValid) {
                                BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                            } else {
                                borderColor
                            },
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = FontSize.small,
                                fontWeight = FontWeight.W400
                            ),
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .background(
                                    if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor
                                    else BoldDeskTheme.colors.primaryBackgroundColor
                                )
                                .padding(horizontal = 4.dp)
                                .offset(y = (-8).dp)
                        )
                    }
                }
                // The resolved message is printed under the mobile field. An invalid field always
                // reaches this with a message, because of the fallback above.
                if (localErrorMessage.isNotEmpty() || !isValid) {
                    Text(
                        text = localErrorMessage,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp)
                    )
                }
            }
        }
        else {
            // The non-mobile layout puts the label and star in a row above the field and draws a
            // 2dp bar in place of a full border.
            Column(
                modifier = Modifier
                    .padding(horizontal = 10.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = label,
                        color = BoldDeskTheme.colors.textPrimaryColor,
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500)
                    )
                    if (isMandatory) {
                        Text(
                            text = " *",
                            color = BoldDeskTheme.colors.errorColor,
                        )
                    }
                    // Only this layout shows noteMessage, as a tooltip next to the label; the
                    // mobile layout ignores it.
                    if (noteMessage.isNotEmpty()) {
                        CommonWidgets
                            .GetTooltipWidget(noteMessage)
                    }
                }
                // Same tap rule as the mobile box: disabled when read-only, and focus is cleared
                // before the picker opens.
                Box(
                    modifier = Modifier.clickable(
                        enabled = !isReadOnly
                    ) {
                        focusManager.clearFocus()
                        showDatePicker = true
                    }
                ) {
                    Column {
                        Spacer(Modifier.height(12.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Same choice of text as the mobile layout, except that an empty
                            // editable field shows the select-a-date string, not the label.
                            val shown: String = if (isReadOnly && selectedDate.isEmpty()) {
                                "--"
                            } else if (selectedDate.isEmpty()) {
                                stringResource(R.string.selectADate)
                            } else {
                                selectedDate // Show the selected date
                            }

                            Text(
                                text = shown,
                                color = if (selectedDate.isEmpty()) {
                                    BoldDeskTheme.colors.textPlaceHolderColor
                                } else {
                                    BoldDeskTheme.colors.textPrimaryColor
                                },
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W400)
                            )
                            if (selectedDate.isNotEmpty() && !isReadOnly) {
                                Spacer(Modifier.weight(1f))
                                Box(modifier = Modifier
                                    .padding(start = 8.dp, end = 10.dp)
                                    .clickable {
                                        // Clears the date in the same way as on mobile, through
                                        // the caller with a null value.
                                        updateCallBack(
                                            index,
                                            null
                                        ) // Clear selection
                                    }) {
                                    CommonWidgets.CustomIcon("\ue817")
                                }
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        // The bar turns to the error colour only from localErrorMessage. Unlike
                        // the mobile border, it does not check isValid directly.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(2.dp)
                                .background(
                                    if (localErrorMessage.isNotEmpty()) BoldDeskTheme.colors.errorColor
                                    else BoldDeskTheme.colors.borderSecondaryColor
                                )
                        )
                    }
                }
                // Error text for the non-mobile layout, indented by only 1dp so it lines up with
                // the label above.
                if (localErrorMessage.isNotEmpty() || !isValid) {
                    Text(
                        text = localErrorMessage,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall,
                        modifier = Modifier.padding(start = 1.dp, top = 4.dp)
                    )
                }
            }
        }

        // The modal stays composed while the flag is true. Picked milliseconds are forwarded with
        // the field's index, the current date string is passed in as the starting selection, and
        // only dismissal resets the flag here.
        if (showDatePicker) {
            DatePickerModal(
                onDateSelected = { dateMillis ->
                    updateCallBack(index, dateMillis)
                },
                onDismiss = {
                    showDatePicker = false
                },
                selectedDate = selectedDate
            )
        }
    }

}
