/*
 * Shows a list of email addresses as removable chips, followed by an inline text field, and
 * reports every change to the caller through updateEmailsCallback along with the caller's index.
 * The chip list lives in local Compose state, seeded from a semicolon-separated string. Typing,
 * the IME Done action, Backspace on an empty field, a chip's remove icon and the clear icon each
 * rewrite that list and then invoke the callback. Mobile devices get a bordered box with a small
 * label above it. Other devices use a custom Layout that stacks a label row, the input row, a
 * coloured divider and an optional error message.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * selectedEmails is only read to build the initial chips and the mobile label, and index is passed
 * back unchanged with each updated list so one callback can serve several fields.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun EmailChipInputField(
    label: String,
    updateEmailsCallback: (List<String>, Int) -> Unit,
    selectedEmails: String,
    index: Int,
    modifier: Modifier = Modifier,
    isMandatory: Boolean = false,
    noteMessage: String = "",
    isReadOnly: Boolean = false
) {
    // Decides both which outer layout is built at the bottom of this function and which
    // placeholder the empty field shows.
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Parses the semicolon-separated emails into the list used as the initial chip state.
    val initialEmails = remember(selectedEmails) {
        // Blank input such as "" or "   " yields no chips instead of a single empty entry.
        if (selectedEmails.isBlank()) {
            emptyList()
        } else {
            selectedEmails.split(';')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
        }
    }

    // Text typed but not yet turned into a chip.
    var emailText by remember { mutableStateOf("") }
    // Remembered without a key, so it holds the initialEmails from the first composition; every
    // edit below assigns a new list rather than mutating this one.
    var emails by remember { mutableStateOf(initialEmails) }

    // Set by onFocusChanged on the text field and drives the border width and colour and, on
    // tablets, the label colour.
    var isFocused by remember { mutableStateOf(false) }
    // Non-null while the typed text has failed validation; cleared on the next keystroke or a
    // successful add.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val focusRequester = remember { FocusRequester() }
    val emailIDInvalidText = stringResource(id = R.string.emailIdInnValid)

    // Convert dp to pixels for precise layout calculations
    val horizontalSpacing = 12.dp
    // The tablet MeasurePolicy works in integer pixels, so the gaps are converted here; at density
    // 2.0 the 12dp gap becomes 24px.
    val horizontalSpacingPx = with(LocalDensity.current) { horizontalSpacing.toPx().toInt() }

    val errorSpacing = 8.dp
    val errorSpacingPx = with(LocalDensity.current) { errorSpacing.toPx().toInt() }

    // Error takes priority over focus, so an invalid entry keeps the error border even while the
    // field is focused.
    val borderColor = when {
        errorMessage != null -> BoldDeskTheme.colors.errorColor
        isFocused -> BoldDeskTheme.colors.accentColor
        else -> BoldDeskTheme.colors.borderSecondaryColor
    }

    // Logic to add email (e.g., on "done" press)
    val addEmail = remember(updateEmailsCallback, index, emailIDInvalidText) {
        {
            // emailText and emails are read through their state delegates at call time, so this
            // remembered lambda sees current values even though it is created only when its keys
            // change.
            val trimmedEmail = emailText.trim()
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(trimmedEmail)
                    .matches()
            ) {
                // A duplicate address is ignored without an error, and the typed text stays in the
                // field.
                if (!emails.contains(trimmedEmail)) {
                    // A new list is built so the state change is observed, and the callback
                    // receives that same updated list.
                    emails = emails + trimmedEmail
                    emailText = ""
                    errorMessage = null
                    updateEmailsCallback(emails, index)
                }
            } else if (trimmedEmail.isNotBlank()) {
                // Empty or whitespace-only text does nothing on Done, so pressing Done on an empty
                // field never shows an error.
                errorMessage = emailIDInvalidText
            }
        }
    }

    // List minus drops the first matching entry; since addEmail rejects duplicates, that is the
    // only chip with this text.
    val removeEmail = remember(updateEmailsCallback, index) {
        { emailToRemove: String ->
            val newEmails = emails - emailToRemove
            emails = newEmails
            updateEmailsCallback(newEmails, index)
        }
    }

    val removeLastEmail = remember(updateEmailsCallback, index) {
        {
            // Guards the empty case so Backspace with no chips and no text does not fire the
            // callback.
            if (emails.isNotEmpty()) {
                val newEmails = emails.dropLast(1)
                emails = newEmails
                updateEmailsCallback(newEmails, index)
            }
        }
    }

    // Resets both the typed text and every chip, then reports the empty list.
    val clearAllEmails = remember(updateEmailsCallback, index) {
        {
            emailText = ""
            emails = emptyList()
            updateEmailsCallback(emails, index)
        }
    }

    // Extracted Composable for the chips and BasicTextField
    @Composable
    fun ChipAndInputField() {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Chips come before the text field so the field flows after the last chip and wraps to
            // a new line when space runs out; read-only mode hides each chip's remove icon.
            emails.forEach { email ->
                CommonWidgets.SelectedOptionChip(email, { removeEmail(email) }, removeIcon = !isReadOnly)
            }
            // Centres the single-line field vertically on the chip line it shares.
            val alignModifier = Modifier.align(Alignment.CenterVertically)
            BasicTextField(
                value = emailText,
                onValueChange = {
                    emailText = it
                    errorMessage = null
                },
                modifier = alignModifier
                    .focusRequester(focusRequester)
                    .onFocusChanged { isFocused = it.isFocused }
                    .onKeyEvent(remember(removeLastEmail) {
                        // Backspace on an empty field removes the last chip
                        { event: KeyEvent ->
                            if (event.type == KeyEventType.KeyDown && event.key == Key.Backspace && emailText.isEmpty()) {
                                // Runs only on KeyDown with no typed text, so deleting characters
                                // works as usual and only a further Backspace removes the last
                                // chip; returning true consumes that key event.
                                removeLastEmail()
                                true
                            } else {
                                false
                            }
                        }
                    }),
                textStyle = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W400
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions(onDone = { addEmail() }),
                singleLine = true,
                enabled = !isReadOnly,
                cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor),
                decorationBox = { innerTextField ->
                    if (emails.isEmpty() && emailText.isEmpty()) {
                        // The placeholder shows only when there are no chips and no typed text; on
                        // mobile it repeats the label, with a red asterisk when mandatory, because
                        // the small label above the box depends on selectedEmails.
                        if (isMobile) {
                            Text(
                                text = buildAnnotatedString {
                                    append("$label")
                                    if (isMandatory) withStyle(style = SpanStyle(color = BoldDeskTheme.colors.errorColor)) {
                                        append(
                                            " *"
                                        )
                                    }
                                },
                                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodyLarge
                            )
                        } else {
                            // Other devices already draw the label in their own row, so the
                            // placeholder is "--" for read-only fields and a prompt string
                            // otherwise.
                            Text(
                                text = if(isReadOnly){
                                    "--"
                                } else {stringResource(R.string.enterText)},
                                color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f),
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    }
                    innerTextField()
                }
            )
        }
    }

    if (isMobile) {
        Column(modifier = modifier) {
            // Checks the selectedEmails parameter, not the current chips, so this label appears
            // only once the caller passes a non-empty string back in.
            if (selectedEmails.isNotEmpty()) {
                Text(
                    text = "$label",
                    modifier = Modifier.padding(start = 15.dp, bottom = 4.dp),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f),
                        fontSize = FontSize.small,
                        fontWeight = FontWeight.W400
                    ),
                )
            }
            // Tapping anywhere in the box moves focus to the text field, and the null indication
            // draws no ripple for that tap.
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp, vertical = 0.dp)
                    .border(
                        width = if (isFocused) 2.dp else 1.dp,
                        color = borderColor,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .background(
                        color = if(isReadOnly){
                            BoldDeskTheme.colors.fieldDisabledColor
                        }
                        else BoldDeskTheme.colors.primaryBackgroundColor,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        focusRequester.requestFocus()
                    },
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        ChipAndInputField()
                    }
                    // The clear icon is shown only when there is something to clear and the field
                    // is editable.
                    if (!(emails.isEmpty() && emailText.isEmpty()) && !isReadOnly) {
                        CommonWidgets.CustomIcon(
                            data = CustomIcons.CLOSE,
                            modifier = Modifier
                                .padding(start = 8.dp)
                                .size(20.dp)
                                .clickable { clearAllEmails() }
                        )
                    }
                }
            }
            // On mobile the error text sits under the box after a 4dp gap.
            if (errorMessage != null) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = errorMessage!!,
                    modifier = Modifier.padding(start = 12.dp),
                    color = BoldDeskTheme.colors.errorColor,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    } else {
        // Tablet layout: label row, input row, divider line and optional error message stacked vertically.
        val measurePolicy = remember(horizontalSpacingPx, errorSpacingPx) {
            // Expects the content lambda to emit children in a fixed order: label row, input row,
            // divider, then the error text only when errorMessage is set. The label, input and
            // error are measured with minWidth 0 so they may be narrower than the parent.
            MeasurePolicy { measurables, constraints ->
                // Children in order: label row, input row (field & icon), line, error message.
                val labelPlaceable =
                    measurables.getOrNull(0)?.measure(constraints.copy(minWidth = 0))
                val inputFieldWithIconPlaceable =
                    measurables.getOrNull(1)?.measure(constraints.copy(minWidth = 0))
                // The divider keeps the parent's constraints unchanged, so its fillMaxWidth spans
                // the full incoming width.
                val linePlaceable = measurables.getOrNull(2)?.measure(constraints)

                // Index 3 is measured only when an error exists, matching the conditional child
                // emitted in the content lambda.
                val errorMessagePlaceable = if (errorMessage != null) {
                    measurables.getOrNull(3)?.measure(constraints.copy(minWidth = 0))
                } else {
                    null
                }

                // At density 2.0, with a 40px label, a 60px input, a 4px divider and a 30px error,
                // the gaps of 24px and 16px give 40+24+60+24+4+16+30 = 198px. Without an error the
                // total is 152px.
                val totalHeight = (labelPlaceable?.height
                    ?: 0) + horizontalSpacingPx + (inputFieldWithIconPlaceable?.height
                    ?: 0) + horizontalSpacingPx + (linePlaceable?.height
                    ?: 0) + if (errorMessagePlaceable != null) {
                    errorSpacingPx + errorMessagePlaceable.height
                } else {
                    0
                }

                // Layout the children vertically, aligned to the start.
                layout(
                    width = constraints.maxWidth,
                    height = totalHeight
                ) {
                    // In that example the children land at y = 0, 64 and 148, and the error at
                    // 168.
                    var currentY = 0
                    labelPlaceable?.placeRelative(x = 0, y = 0)
                    currentY += (labelPlaceable?.height ?: 0) + horizontalSpacingPx

                    inputFieldWithIconPlaceable?.placeRelative(x = 0, y = currentY)
                    currentY += (inputFieldWithIconPlaceable?.height
                        ?: 0) + horizontalSpacingPx

                    linePlaceable?.placeRelative(x = 0, y = currentY)
                    currentY += (linePlaceable?.height ?: 0)

                    if (errorMessagePlaceable != null) {
                        currentY += errorSpacingPx
                        errorMessagePlaceable.placeRelative(x = 0, y = currentY)
                    }
                }
            }
        }
        // The reported width is the incoming maxWidth and the height is the stacked total computed
        // above; the horizontal padding is applied outside that measurement.
        Layout(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 0.dp),
            content = {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = label,
                        color = if (isFocused) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.textPrimaryColor,
                        style = MaterialTheme.typography.labelSmall.copy(
                            fontWeight = FontWeight.W500
                        ),
                    )
                    if (isMandatory) {
                        Text(
                            text = " *",
                            color = BoldDeskTheme.colors.errorColor
                        )
                    }
                    // The tooltip is added to the label row only when a note message is given.
                    if (noteMessage.isNotEmpty()) {
                        CommonWidgets.GetTooltipWidget(noteMessage)
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.weight(1f)
                    ) {
                        ChipAndInputField()
                    }
                    if (!(emails.isEmpty() && emailText.isEmpty()) && !isReadOnly) {
                        CommonWidgets.CustomIcon(
                            data = CustomIcons.CLOSE,
                            modifier = Modifier
                                .padding(start = 0.dp, end = 20.dp)
                                .clickable { clearAllEmails() }
                        )
                    }
                }

                // Line (Divider)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(2.dp)
                        .background(borderColor)
                )

                // Error Message
                if (errorMessage != null) {
                    // Emitted as the fourth child only while errorMessage is set, which is the
                    // slot the measure policy reads.
                    Text(
                        text = errorMessage!!,
                        color = BoldDeskTheme.colors.errorColor,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            },
            measurePolicy = measurePolicy
        )
    }
}
