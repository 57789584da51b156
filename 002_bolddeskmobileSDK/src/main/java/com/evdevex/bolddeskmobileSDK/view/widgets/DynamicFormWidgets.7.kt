/*
 * Renders one date-time form field as a tappable box that opens a picker modal, with two layouts:
 * a bordered box with a floating label on mobile, and a label row above an underlined value on
 * other devices. The caller owns the value. The field only displays selectedDateTimeText and
 * reports changes through updateCallBack with its index: a new DateTime from the modal, or null
 * from the trailing icon. The only local state is whether the picker is open. An error message is
 * resolved once per composition and then sets the border, label and message colors in both
 * layouts.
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
 * Composables that render dynamic form fields.
 */
class DynamicFormWidgets {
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
        // This is a null check, not an emptiness check. An empty string counts as a selection for
        // the top padding and floating label, while the display text below treats it as no value
        // and shows the label as placeholder.
        val hasSelection = selectedDateTimeText != null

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
                                    CommonWidgets.CustomIcon("\ue817")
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
                        CommonWidgets.GetTooltipWidget(noteMessage)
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
                                    CommonWidgets.CustomIcon("\ue817")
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
                onDateTimeSelected = { newDateTime ->
                    updateCallBack(index, newDateTime)
                    showPicker = false
                },
                onDismiss = {
                    showPicker = false
                },
            )
        }
    }

}
