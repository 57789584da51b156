/*
 * Provides two Compose widgets for dynamic forms: a radio-option group and a modal bottom-sheet
 * picker. Neither keeps the selection itself. The radio group reports a pick through
 * updateCallBack with the field index and the option text, and the caller must pass the new choice
 * back as selectedOption for it to appear. The bottom sheet is shown and hidden through the
 * caller's MutableState flag, which is toggled both on dismiss and on every row click.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

class DynamicFormWidgets {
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
                                fontSize = FontSizeSP.nineteen,
                                color = BoldDeskTheme.colors.textPrimaryColor)

                        }

                    }
                }
            }
        }
    }
}
