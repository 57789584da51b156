/*
 * Renders a date-and-time form field in Jetpack Compose. Tapping the field opens a picker modal,
 * and picks or clears go back to the caller through a callback keyed by the field's index. The
 * field keeps one piece of local state, whether the picker is showing. The shown text, the
 * DateTime value and the validation flags all come from the caller, so the field changes only when
 * the caller passes new values after the callback. ResponsiveDeviceInfo.isMobile() picks between
 * two layouts: an outlined box with a floating label on mobile, and a label row above an
 * underlined value otherwise. Both layouts share the same error-message resolution and the same
 * picker modal.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.content.Context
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
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

/**
 * Groups form field composables and holds the Context given at construction as a private property.
 */
class DynamicFormWidgets(private val context: Context) {

    /**
     * Displays a date and time field that opens a picker.
     *
     * @param label The label.
     * @param selectedDateTimeText The text to display for the selected date and time
     * @param updateCallBack callback that receives the index and the new date and time, or null when cleared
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
        // Local flag that decides whether the picker modal is composed. remember keeps it across
        // recompositions, tapping the field sets it, and the modal's select and dismiss callbacks
        // reset it.
        var showPicker by remember { mutableStateOf(false) }
        // Resolves the message in this order: errorInField wins if non-empty, else errorText, else
        // a required-field message when isValid is false. For example, errorText empty, isValid
        // false and errorInField "Bad" gives "Bad"; the same inputs with errorInField empty give
        // the required-field string.
        var localErrorMessage: String? = errorText
        if (!isValid && localErrorMessage.isNullOrEmpty()) {
            // stringResource is itself composable, so this lookup runs during composition and
            // follows the current configuration's locale.
            localErrorMessage = stringResource(R.string.thisFieldIsRequired)
        }
        if (!errorInField.isNullOrEmpty()) {
            localErrorMessage = errorInField
        }
        // Error color is used when any message resolved above or when isValid is false; otherwise
        // the neutral secondary border color applies.
        val borderColor = when {
            localErrorMessage.isNullOrEmpty() && isValid -> BoldDeskTheme.colors.borderSecondaryColor
            else -> BoldDeskTheme.colors.errorColor
        }

        // hasSelection is false only for a null text; the mobile layout uses it for the top
        // padding and for showing the floating label.
        val hasSelection = selectedDateTimeText != null

        // Mobile layout: an outlined field whose label moves onto the top border once a value
        // exists or the field is read-only. Other devices get the stacked label-and-underline
        // layout in the else branch.
        if (ResponsiveDeviceInfo.isMobile()) {
            Column {
                // The outer Box is the tap target, and disabling clickable for read-only fields
                // keeps the picker closed. The 8dp top padding is added only with a selection,
                // which leaves room for the label lifted above the border.
                Box(modifier = Modifier.fillMaxWidth().padding(top = if (hasSelection) 8.dp else 0.dp)
                    .clickable(enabled = !isReadOnly) {
                        // Focus is cleared before the modal opens, so whichever form field held
                        // focus gives it up.
                        focusManager.clearFocus()
                        showPicker = true
                    }) {
                    // Outlined field
                    Box(
                        modifier = Modifier.fillMaxWidth()
                            .padding(start = 4.dp, end = 4.dp)
                            .border(1.dp, borderColor, RoundedCornerShape(4.dp))
                            .background(
                                if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor,
                                RoundedCornerShape(4.dp)
                            )
                            .padding(horizontal = 16.dp, vertical = if (hasSelection) 16.dp else 16.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        Row {
                            // With no value, a read-only field shows "--" and an editable field
                            // shows the label as a faded placeholder. A filled field shows the
                            // selected text in the primary text color.
                            Text(
                                text = if (isReadOnly && selectedDateTimeText.isNullOrEmpty()) "--"
                                else if (selectedDateTimeText.isNullOrEmpty()) (label ?: "")
                                else selectedDateTimeText,
                                color = if (selectedDateTimeText.isNullOrEmpty()) BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                                else BoldDeskTheme.colors.textPrimaryColor,
                                style = MaterialTheme.typography.bodyLarge
                            )

                            // Mandatory marker while nothing is selected
                            if (isMandatory && selectedDateTimeText.isNullOrEmpty() && !isReadOnly) {
                                // The inline asterisk appears only while the placeholder is shown;
                                // once a value exists, the floating label carries the asterisk
                                // instead.
                                Text(
                                    text = "*",
                                    modifier = Modifier.padding(start = 4.dp),
                                    color = BoldDeskTheme.colors.errorColor
                                )
                            }

                            // The weight spacer pushes the clear icon to the end of the row, so it
                            // is added under the same condition as that icon.
                            if (!selectedDateTimeText.isNullOrEmpty() && !isReadOnly) {
                                Spacer(modifier = Modifier.weight(1f))
                            }

                            // Clear icon
                            if (!selectedDateTimeText.isNullOrEmpty() && !isReadOnly) {
                                Box(
                                    modifier = Modifier
                                        .padding(start = 8.dp)
                                        .clickable {
                                            // Clearing sends null through the same callback used
                                            // for picks, so the caller decides how to reset both
                                            // the text and the DateTime.
                                            updateCallBack(index, null)
                                        }) {
                                    CommonWidgets.CustomIcon("\ue817")
                                }
                            }
                        }
                    }

                    // Floating label over the top border
                    if (hasSelection || isReadOnly) {
                        // Floating label: its background matches the field fill so it covers the
                        // border line behind it, and the -8dp offset lifts it onto that border.
                        // Its color follows the same error test as the border.
                        Text(
                            text = buildAnnotatedString {
                                append(label)
                                if (isMandatory) {
                                    withStyle(SpanStyle(color = BoldDeskTheme.colors.errorColor)) {
                                        append(" *")
                                    }
                                }
                            },
                            modifier = Modifier
                                .padding(start = 12.dp)
                                .background(if (isReadOnly) BoldDeskTheme.colors.fieldDisabledColor else BoldDeskTheme.colors.primaryBackgroundColor)
                                .padding(horizontal = 4.dp)
                                .offset(y = (-8).dp),
                            color = if (localErrorMessage.isNullOrEmpty() && isValid) BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                            else borderColor,
                            style = MaterialTheme.typography.labelSmall.copy(
                                fontSize = FontSize.small,
                                fontWeight = FontWeight.W400
                            )
                        )
                    }
                }

                // Shows error message if applicable
                if (!localErrorMessage.isNullOrEmpty() || !isValid) {
                    // Placed under the outlined field and inset to line up with the text inside
                    // it.
                    Text(
                        text = localErrorMessage ?: "",
                        modifier = Modifier.padding(start = 16.dp, top = 4.dp),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }else{
            // Main container
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
                // Header row holding the label, an asterisk for mandatory fields whether or not a
                // value exists, and a tooltip only when noteMessage is non-empty. noteMessage is
                // used in this layout only.
                Row(verticalAlignment = Alignment.CenterVertically) {

                    Text(
                        text = label ?: "",
                        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W500),
                        color = (BoldDeskTheme.colors.textPrimaryColor)
                    )

                    // Mandatory marker
                    if (isMandatory) {
                        Text(text = " *", color = (BoldDeskTheme.colors.errorColor))
                    }

                    if (!noteMessage.isNullOrEmpty()) {
                        CommonWidgets.GetTooltipWidget(noteMessage)
                    }

                }

                // The tap target covers the value row and divider but not the header. It is
                // disabled for read-only fields, as in the mobile layout.
                Box(modifier = Modifier.clickable(enabled = !isReadOnly) {
                    focusManager.clearFocus()
                    showPicker = true
                }) {
                    // Main content column
                    Column {

                        Spacer(modifier = Modifier.height(12.dp))
                        // Row with text and clear icon
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // Unlike the mobile layout, the placeholder here is the fixed
                            // select-date-time string rather than the label, since the label
                            // already sits in the header.
                            Text(
                                text = if (isReadOnly && selectedDateTimeText.isNullOrEmpty()) "--"
                                else if (selectedDateTimeText.isNullOrEmpty()) stringResource(R.string.selectADateTime)
                                else selectedDateTimeText,
                                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W400),
                                color = if (selectedDateTimeText.isNullOrEmpty()) BoldDeskTheme.colors.textPlaceHolderColor
                                else BoldDeskTheme.colors.textPrimaryColor
                            )

                            // Clear icon
                            if (!selectedDateTimeText.isNullOrEmpty()) {
                                // The clear icon needs both a value and an editable field; its end
                                // padding keeps it off the row's edge.
                                if (!isReadOnly) {
                                    Spacer(modifier = Modifier.weight(1f))
                                    Box(
                                        modifier = Modifier
                                            .padding(start = 8.dp, end = 10.dp)
                                            .clickable {
                                                updateCallBack(index, null)
                                            }) {
                                        CommonWidgets.CustomIcon("\ue817")
                                    }
                                }
                            }
                        }

                        // The divider below turns error-colored only from localErrorMessage, which
                        // is non-empty whenever isValid is false because of the required-field
                        // fallback above.
                        Spacer(modifier = Modifier.height(12.dp))
                        // Bottom divider
                        Box(
                            modifier = Modifier.fillMaxWidth().height(2.dp).background(
                                    color = if (localErrorMessage.isNullOrEmpty()) BoldDeskTheme.colors.borderSecondaryColor else BoldDeskTheme.colors.errorColor
                                )
                        )
                    }
                }

                // Shows error message if applicable
                if (!localErrorMessage.isNullOrEmpty() || !isValid) {
                    // Same message as the mobile layout, with a 1dp inset to line up with the
                    // header label instead of the outlined field.
                    Text(
                        text = localErrorMessage ?: "",
                        modifier = Modifier.padding(start = 1.dp, top = 4.dp),
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // The modal is composed outside both layouts, so it serves either one. A pick forwards the
        // new DateTime with this field's index and closes the modal; dismissal only closes it and
        // leaves the value unchanged.
        if (showPicker) {
            DateTimePickerModal(selectedDateTime = selectedDateTime,
                onDateTimeSelected = { newDateTime ->
                    updateCallBack(index, newDateTime)
                    showPicker = false
                },
                onDismiss = { showPicker = false })
        }
    }

}
