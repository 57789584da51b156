/*
 * Builds a top app bar whose leading area is a single-line search field, with an optional extra
 * control at the end. The caller owns the query: the field shows `value` and reports each edit
 * through `onValueChange`, so the text changes only when the caller passes the new string back in.
 * Inside the field's decoration, a leading icon hides the keyboard and pops the navigation back
 * stack. A placeholder shows while the query is empty, and a clear label appears once it is not,
 * which calls `onClearCallback`.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight

/**
 * Holds no fields, so every call to the builder below is driven entirely by its arguments.
 */
object CommonSearchAppBar {

    /**
     * The field attaches `focusNode` through its modifier, so the caller should request focus only
     * after this composable has been composed.
     */
    @Composable
    fun GetSearchAppBar(
        placeHolderText: String,
        value: String,
        onValueChange: (String) -> Unit,
        onClearCallback: () -> Unit,
        focusNode: FocusRequester,
        navController: NavHostController,
        additionalComponent: (@Composable () -> Unit)? = null
    ) {
        // This can be null when no software keyboard controller is available, so the safe calls
        // below skip hiding in that case.
        val keyboardController = LocalSoftwareKeyboardController.current
        // Read once per composition and reused for the field text, the placeholder and the icon
        // tint, so all three switch colour together.
        val isDarkColor: Boolean = isTextDarkColor()
        // Picks every size split in the bar: large or xlarge text, a 24 or 26 dp icon, and 10 or
        // 18 dp end padding for the actions slot.
        val isMobile = ResponsiveDeviceInfo.isMobile()

        // The Surface adds a 1 dp shadow under the bar.
        Surface(shadowElevation = 1.dp) {
            // The title slot is left empty and the field fills the navigationIcon slot instead.
            // When an extra component is given, a 45 dp end padding keeps the field from running
            // under the actions slot.
            TopAppBar(
                title = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .background(BoldDeskTheme.colors.primaryColor)
                    .statusBarsPadding(),
                navigationIcon = {
                    BasicTextField(
                        value = value,
                        onValueChange = onValueChange,
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusNode)
                            .padding(end = if (additionalComponent != null) 45.dp else 0.dp),
                        textStyle = MaterialTheme.typography.labelSmall.copy(
                            color = if (isDarkColor) BoldDeskTheme.colors.appbarLightContentColor else BoldDeskTheme.colors.textSecondaryColor,
                            fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                            fontWeight = FontWeight.W500
                        ),
                        keyboardOptions = KeyboardOptions(
                            capitalization = KeyboardCapitalization.Unspecified,
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Search
                        ),
                        keyboardActions = KeyboardActions(
                            onSearch = { keyboardController?.hide() }
                        ),
                        singleLine = true,
                        maxLines = 1,
                        cursorBrush = SolidColor(BoldDeskTheme.colors.accentColor),
                        decorationBox = { innerTextField ->
                            Row(
                                modifier = Modifier
                                    .background(BoldDeskTheme.colors.primaryColor, MaterialTheme.shapes.small)
                                    .fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Padding is applied before clip and clickable, so the circle and
                                // the tap area cover only the inner region, not the 10 dp start
                                // margin.
                                val cancelIconClick = Modifier
                                    .padding(start = 10.dp, top = 1.dp, end = 2.5.dp)
                                    .clip(CircleShape)
                                    .clickable {
                                        // The keyboard is hidden before leaving, so it is not left
                                        // showing once the screen is popped.
                                        keyboardController?.hide()
                                        // The Boolean result is ignored; if there is nothing to
                                        // pop, the tap only hides the keyboard.
                                        navController.popBackStack()
                                    }

                                Box(cancelIconClick, contentAlignment = Alignment.Center) {
                                    // The box size and font size change together (24 on mobile, 26
                                    // otherwise), so the glyph always fills its box.
                                    CommonWidgets.CustomIcon(
                                        "\uE842",
                                        Modifier.size(if (isMobile) 24.dp else 26.dp),
                                        fontSize = if (isMobile) 24 else 26,
                                        tint = if (isDarkColor) {
                                            BoldDeskTheme.colors.appbarLightContentColor
                                        } else {
                                            BoldDeskTheme.colors.textSecondaryColor
                                        }
                                    )
                                }
                                // weight(1f) gives this box the width left over after the icon and
                                // the clear label, so long text is cut off instead of pushing the
                                // label out of view.
                                Box(
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(horizontal = 4.dp),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    // The placeholder and the editable text share this TopStart
                                    // box, so the placeholder sits where typed text begins. For
                                    // example, "" shows it and "a" hides it.
                                    if (value.isEmpty()) {
                                        Text(
                                            text = placeHolderText,
                                            style = MaterialTheme.typography.labelSmall.copy(
                                                color = if (isDarkColor) BoldDeskTheme.colors.appbarLightContentColor
                                                else BoldDeskTheme.colors.textPrimaryColor,
                                                fontSize = if (isMobile) FontSize.large else FontSize.xlarge,
                                                fontWeight = FontWeight.W500
                                            ),
                                            overflow = TextOverflow.Ellipsis,
                                            maxLines = 1
                                        )
                                    }
                                    // This is the editable text itself and is always composed
                                    // once; leaving it out would make the field show nothing.
                                    innerTextField()
                                }
                                // The clear label only notifies the caller; the field empties only
                                // when the caller then passes "" as `value`.
                                if (value.isNotEmpty()) {
                                    // The 16 dp end padding comes before clickable, so that margin
                                    // does not respond to taps. The 4 dp padding after clickable
                                    // makes the tap area wider than the text.
                                    Text(
                                        text = stringResource(R.string.clearText),
                                        modifier = Modifier
                                            .padding(end = 16.dp)
                                            .clickable { onClearCallback() }
                                            .padding(start = 4.dp, end = 4.dp),
                                        style = MaterialTheme.typography.labelSmall.copy(
                                            color = BoldDeskTheme.colors.accentColor,
                                            fontWeight = FontWeight.W600,
                                            lineHeight = LineHeight.heightSM
                                        ),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1
                                    )
                                }
                            }
                        }
                    )
                },
                actions = {
                    if (additionalComponent != null) {
                        // Adds end spacing after the caller's component: 10 dp on mobile, 18 dp
                        // otherwise.
                        Box(
                            modifier = Modifier.padding(
                                end = if (!isMobile) 18.dp else 10.dp
                            )
                        ) {
                            // The component is drawn as given; any clicks or state inside it are
                            // handled by the caller.
                            additionalComponent()
                        }
                    }
                },
                expandedHeight = 60.dp,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = BoldDeskTheme.colors.primaryColor
                )
            )
        }
    }
}
