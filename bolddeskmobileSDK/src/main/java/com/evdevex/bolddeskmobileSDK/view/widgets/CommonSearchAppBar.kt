/*
 * Draws a Material 3 top app bar whose whole leading area is a single-line search field, with a
 * back chevron, a placeholder, a clear label and an optional trailing action. The caller owns all
 * the state: it passes the current TextFieldValue in, receives edits through onValueChange, resets
 * the value in onClearCallback and holds the FocusRequester that is attached to the field. Control
 * leaves the bar in only three ways: typed edits go to onValueChange, the clear label calls
 * onClearCallback, and the chevron pops the navigation back stack. The file-level opt-in is needed
 * because TopAppBar and its expandedHeight parameter are experimental Material 3 API.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * A composable function to display a top app bar with a search functionality.
 *
 * @param placeHolderText (String) The placeholder text for the search input field.
 * @param value (TextFieldValue) The current value of the search input field.
 * @param onValueChange ((TextFieldValue) -> Unit) A function that is called when the search input field value changes.
 * @param onClearCallback (() -> Unit) A function that is called when the clear search input field is clicked.
 * @param focusNode (FocusRequester) The focus requester for the search input field.
 * @param navController (NavHostController) The navigation controller for navigating between screens.
 * @param additionalComponent (@Composable() (() -> Unit)?) An optional composable function to display additional content in the app bar actions.
 *
 * This composable function is used to display a top app bar with a search input field.
 * It takes a placeholder text, the current value of the search input field, a callback function to handle value changes, a focus requester for the search input field, and an optional additional component to display in the app bar actions.
 * It displays a top app bar with a back button, a search input field, a clear button, and an optional additional component at the end.
 */
object CommonSearchAppBar {
    /**
     * The field is fully controlled, so what it shows is only the value the caller passes back in;
     * if onValueChange does not feed the new TextFieldValue back as value, typed characters appear
     * to vanish, and keeping the whole TextFieldValue rather than a plain String preserves the
     * cursor and selection across recompositions.
     */
    @Composable
    fun GetSearchAppBar(
        placeHolderText: String,
        value: TextFieldValue,
        onValueChange: (TextFieldValue) -> Unit,
        onClearCallback: () -> Unit,
        focusNode: FocusRequester,
        navController: NavHostController,
        additionalComponent: @Composable (() -> Unit)? = null,
    ) {
        // Read once per composition and shared by the search IME action and the back chevron; it
        // may be null when no software keyboard controller is available, hence the safe calls
        // below.
        val keyboardController = LocalSoftwareKeyboardController.current
        // One flag drives every content colour in the bar: when it is true the input text, the
        // chevron, the placeholder and the clear label all use appbarLightContentColor; otherwise
        // they use textSecondaryColor, except the placeholder, which uses textPrimaryColor.
        val isDarkElements = isTextDarkColor()
        // The device class decides the chevron size, the input and placeholder font sizes and the
        // end padding around the extra action.
        val isMobile = ResponsiveDeviceInfo.isMobile()
        // The chevron size is kept twice, as Dp for its modifier and as Int for CustomIcon's size
        // argument, and the two must change together: 24 and 24 on a phone, 26 and 26 otherwise.
        val backButtonSize = if (isMobile) 24.dp else 26.dp
        val backButtonSizeInt = if (isMobile) 24 else 26
        // A 1 dp shadow under the bar separates it from the content below; in dark theme the
        // divider at the bottom of the Column adds a visible line as well.
        Surface(shadowElevation = 1.dp) {
            Column {
                // The title slot is left empty and the search row is placed in the navigationIcon
                // slot with fillMaxWidth, so the field spans the bar up to whatever the actions
                // slot occupies.
                TopAppBar(
                    title = { },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(BoldDeskTheme.colors.primaryColor)
                            .statusBarsPadding(),
                    navigationIcon = {
                        BasicTextField(
                            value = value,
                            onValueChange = onValueChange,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .focusRequester(focusNode)
                                    .padding(
                                        end =
                                            if (additionalComponent !=
                                                null
                                            ) {
                                                // When a trailing action is supplied, 45 dp is
                                                // reserved at the end of the field so the field ends
                                                // short of the action area; with no action the field
                                                // runs to the end of the slot.
                                                45.dp
                                            } else {
                                                0.dp
                                            },
                                    ),
                            textStyle =
                                MaterialTheme.typography.labelSmall.copy(
                                    color =
                                        if (isDarkElements) {
                                            // The typed text uses the same flag-based colour
                                            // choice as the chevron and the clear label, so all
                                            // three change together.
                                            BoldDeskTheme.colors.appbarLightContentColor
                                        } else {
                                            BoldDeskTheme.colors.textSecondaryColor
                                        },
                                    fontSize =
                                        if (isMobile) {
                                            // FontSize.large on phones and FontSize.xlarge
                                            // otherwise; the placeholder below repeats this choice
                                            // so that hint text and typed text match in size.
                                            FontSize.large
                                        } else {
                                            FontSize.xlarge
                                        },
                                    fontWeight = FontWeight.W500,
                                ),
                            keyboardOptions =
                                KeyboardOptions(
                                    capitalization = KeyboardCapitalization.Unspecified,
                                    autoCorrect = false,
                                    keyboardType = KeyboardType.Text,
                                    imeAction = ImeAction.Search,
                                ),
                            keyboardActions =
                                KeyboardActions(
                                    onSearch = {
                                        keyboardController?.hide()
                                    },
                                ),
                            singleLine = true,
                            maxLines = 1,
                            cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor),
                            decorationBox = { innerTextField ->
                                Row(
                                    modifier =
                                        Modifier
                                            .background(
                                                BoldDeskTheme.colors.primaryColor,
                                                MaterialTheme.shapes.small,
                                            )
                                            .fillMaxWidth(),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // The chevron lives inside the decoration box rather than in
                                    // its own slot, so it shares the field's row and its rounded
                                    // primary-colour background; the circular clip gives the click
                                    // ripple a round shape.
                                    Box(
                                        modifier =
                                            Modifier
                                                .padding(start = 10.dp, top = 1.dp, end = 2.5.dp)
                                                .clip(CircleShape)
                                                .clickable {
                                                    // The keyboard is hidden before popping, so the soft
                                                    // keyboard that the focused field may have opened is
                                                    // closed first rather than being left open as the
                                                    // screen goes away.
                                                    keyboardController?.hide()
                                                    navController.popBackStack()
                                                },
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        // The chevron is coloured with the same isDarkElements
                                        // choice as the input text.
                                        CommonWidgets.CustomIcon(
                                            CustomIcons.CHEVRON_LEFT,
                                            modifier = Modifier.size(backButtonSize),
                                            size = backButtonSizeInt,
                                            color =
                                                if (isDarkElements) {
                                                    BoldDeskTheme.colors.appbarLightContentColor
                                                } else {
                                                    BoldDeskTheme.colors.textSecondaryColor
                                                },
                                        )
                                    }
                                    // weight(1f) gives the text area all the width that the
                                    // chevron and the clear label leave over, so a long query
                                    // shrinks this box and not the clear label.
                                    Box(
                                        modifier = Modifier.weight(1f).padding(horizontal = 4.dp),
                                        contentAlignment = Alignment.TopStart,
                                    ) {
                                        // The placeholder shows only while the text is empty and
                                        // is drawn before innerTextField in the same top-start
                                        // box, so the cursor and the first typed character appear
                                        // on top of it; it disappears on the recomposition that
                                        // follows the first edit.
                                        if (value.text.isEmpty()) {
                                            Text(
                                                text = placeHolderText,
                                                style =
                                                    MaterialTheme.typography.labelSmall.copy(
                                                        color =
                                                            if (isDarkElements) {
                                                                BoldDeskTheme.colors.appbarLightContentColor
                                                            } else {
                                                                BoldDeskTheme.colors.textPrimaryColor
                                                            },
                                                        fontSize =
                                                            if (isMobile) {
                                                                FontSize.large
                                                            } else {
                                                                FontSize.xlarge
                                                            },
                                                        fontWeight = FontWeight.W500,
                                                    ),
                                                overflow = TextOverflow.Ellipsis,
                                                maxLines = 1,
                                            )
                                        }
                                        // innerTextField must be called exactly once inside the
                                        // decoration box, otherwise the editable text and cursor
                                        // are not shown.
                                        innerTextField()
                                    }
                                    // The clear label appears only when there is text, and it
                                    // changes nothing itself; the placeholder returns only after
                                    // onClearCallback leads the caller to pass an empty value back
                                    // in.
                                    if (value.text.isNotEmpty()) {
                                        // No fontSize is set here, so the label keeps labelSmall's
                                        // size on every device, unlike the input text and the
                                        // placeholder.
                                        Text(
                                            text = stringResource(id = R.string.clearText),
                                            modifier =
                                                Modifier
                                                    .clickable { onClearCallback() }
                                                    .padding(start = 4.dp, end = 14.dp),
                                            style =
                                                MaterialTheme.typography.labelSmall.copy(
                                                    color =
                                                        if (isDarkElements) {
                                                            BoldDeskTheme.colors.appbarLightContentColor
                                                        } else {
                                                            BoldDeskTheme.colors.textSecondaryColor
                                                        },
                                                    fontWeight = FontWeight.W600,
                                                    lineHeight = LineHeight.heightSM,
                                                ),
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1,
                                        )
                                    }
                                }
                            },
                        )
                    },
                    actions = {
                        if (additionalComponent != null) {
                            // Anything passed as additionalComponent is wrapped with end padding
                            // and aligned top-start inside the actions slot; when it is null the
                            // slot stays empty and the field loses its 45 dp end reserve.
                            Box(
                                modifier =
                                    Modifier
                                        .padding(
                                            end =
                                                if (isMobile) {
                                                    // The action sits 10 dp from the end edge on phones
                                                    // and 18 dp on larger devices.
                                                    10.dp
                                                } else {
                                                    18.dp
                                                },
                                        ),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                additionalComponent()
                            }
                        }
                    },
                    expandedHeight = 60.dp,
                    colors =
                        TopAppBarDefaults.topAppBarColors(
                            containerColor = BoldDeskTheme.colors.primaryColor,
                        ),
                )
                // The 1 dp divider is drawn only when isDarkTheme() is true; in the light theme
                // the Surface's shadow is the only separator beneath the bar.
                if (isDarkTheme()) {
                    HorizontalDivider(
                        thickness = 1.dp,
                        color = BoldDeskTheme.colors.dividerColor,
                    )
                }
            }
        }
    }
}
