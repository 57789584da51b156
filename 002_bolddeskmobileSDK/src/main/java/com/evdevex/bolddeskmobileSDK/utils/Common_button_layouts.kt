/*
 * Composable helpers that build the app's standard buttons from BoldDeskTheme colors: filled
 * buttons on the accent color, outlined buttons on the background color, versions with a font
 * glyph, and a two-part segmented control. Each helper takes the caller's Modifier and adds a
 * height to it, 40dp unless buttonHeight is given. Corners default to 6dp and side padding to 16dp
 * unless the caller overrides them. The filled variants pick their label color from isDarkTheme
 * and from isTextDarkColor applied to the accent, so the label follows whatever accent the theme
 * supplies. GetSegmentedButton builds its left half from GetFilledButton and adds a narrow arrow
 * button beside it, and both halves share the enabled state and the height.
 */
package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

/**
 * Filled button with a one-line label. Each nullable parameter falls back to a default through the
 * elvis operator, so passing null gives the same result as leaving it out.
 */
@Composable
fun GetFilledButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier,
    isEnabled: Boolean = true,
    buttonHeight: Dp? = null,
    shape: Shape? = null,
    contentPadding: PaddingValues? = null,
    backgroundColor: Color? = null
) {
    // Read once per composition and used only for the label color below.
    val isDarkColor = isTextDarkColor(BoldDeskTheme.colors.accentColor)
    Button(
        onClick = { onClick() },
        modifier = modifier.height(buttonHeight ?: 40.dp),
        enabled = isEnabled,
        shape = shape ?: RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor ?: BoldDeskTheme.colors.accentColor,
            disabledContainerColor = backgroundColor?.copy(0.85f) ?: BoldDeskTheme.colors.accentColor.copy(0.85f)
        ),
        contentPadding = contentPadding ?: PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        // With no overflow setting, a label too long for one line is cut off rather than ended
        // with an ellipsis. Example: in a light theme with isDarkColor true the label uses
        // backgroundColor, and in a dark theme it always uses textSecondaryColor.
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall.copy(
                color = if (isDarkTheme()) BoldDeskTheme.colors.textSecondaryColor
                else if (isDarkColor) BoldDeskTheme.colors.backgroundColor
                else BoldDeskTheme.colors.textSecondaryColor,
                fontWeight = FontWeight.W600,
            ),
            maxLines = 1
        )
    }
}

/**
 * Outlined button on the background color with a 1dp border. useThemeColor switches both the
 * border and the label to the accent color. Otherwise the border uses outlineButtonColor and the
 * label uses textSecondaryColor, set directly in the Text style instead of coming from
 * contentColor.
 */
@Composable
fun GetOutlinedButton(title: String, onClick: () -> Unit, modifier: Modifier, isEnabled: Boolean = true, useThemeColor: Boolean = false, buttonHeight: Dp? = null, contentPadding: PaddingValues? = null) {
    OutlinedButton(
        onClick = { onClick() },
        modifier = modifier.height(buttonHeight ?: 40.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = BoldDeskTheme.colors.backgroundColor,
            contentColor = if (useThemeColor) BoldDeskTheme.colors.accentColor else Color.LightGray,
            disabledContainerColor = BoldDeskTheme.colors.backgroundColor
        ),
        border = BorderStroke(1.dp, if (useThemeColor) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.outlineButtonColor),
        contentPadding = contentPadding ?: PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall.copy(
                color = if (useThemeColor) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.textSecondaryColor,
                fontWeight = FontWeight.W600),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
            )
    }
}

/**
 * Outlined button that places a fixed glyph before or after the label, depending on iconOnRight.
 * The leading position and the trailing position each use a different fixed glyph.
 */
@Composable
fun GetOutlinedButtonWithIcon(title: String, iconData: String, onClick: () -> Unit, modifier: Modifier, isEnabled: Boolean = true, useThemeColor: Boolean = false, buttonHeight: Dp? = null, iconOnRight: Boolean = true) {
    OutlinedButton(
        onClick = { onClick() },
        modifier = modifier.height(buttonHeight ?: 40.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = BoldDeskTheme.colors.backgroundColor,
            contentColor = if (useThemeColor) BoldDeskTheme.colors.accentColor else Color.LightGray,
            disabledContainerColor = BoldDeskTheme.colors.backgroundColor
        ),
        border = BorderStroke(1.dp, if (useThemeColor) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.outlineButtonColor),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp)

    ) {
        val textColor = if (useThemeColor) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.textSecondaryColor

        // The leading glyph is drawn only when iconOnRight is false, and a 10dp gap separates it
        // from the label.
        if (!iconOnRight) {
            CommonWidgets.CustomIcon(
                "\ue819", modifier = Modifier.size(20.dp), fontSize = 20,
                tint = if (useThemeColor) BoldDeskTheme.colors.accentColor else BoldDeskTheme.colors.textSecondaryColor,
            )
            Spacer(Modifier.size(10.dp))

        }
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall.copy(color = textColor, fontWeight = FontWeight.W600 ),
            maxLines =1,

            )

            // The trailing glyph is tinted with the same textColor as the label.
            if (iconOnRight) {
                Spacer(Modifier.size(10.dp))
                CommonWidgets.CustomIcon(
                    "\ue8af",
                    modifier = Modifier.size(20.dp),
                    fontSize = 20,
                    tint = textColor
                )
            }
        }
    }


/**
 * Filled accent button that draws the iconData glyph on the side chosen by iconOnRight. Its
 * height, shape and padding defaults match GetFilledButton.
 */
@Composable
fun FilledButtonWithIcon(
    title: String,
    iconData: String,
    onClick: () -> Unit,
    modifier: Modifier,
    isEnabled: Boolean = true,
    buttonHeight: Dp? = null,
    iconOnRight: Boolean = true,
    contentPadding: PaddingValues? = null
) {
    val isDarkColor = isTextDarkColor(BoldDeskTheme.colors.accentColor)
    Button(
        onClick = { onClick() },
        modifier = modifier.height(buttonHeight ?: 40.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = BoldDeskTheme.colors.accentColor,
            disabledContainerColor = BoldDeskTheme.colors.accentColor.copy(0.85f)
        ),
        contentPadding = contentPadding ?: PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        // Uses the same label color rule as GetFilledButton. Example: in a light theme with a dark
        // accent, textColor is backgroundColor.
        val textColor = if (isDarkTheme()) BoldDeskTheme.colors.textSecondaryColor
        else if (isDarkColor) BoldDeskTheme.colors.backgroundColor
        else BoldDeskTheme.colors.textSecondaryColor


        if (!iconOnRight) {
            CommonWidgets.CustomIcon(
                iconData,
                modifier = Modifier.size(20.dp),
                fontSize = 20,
                tint = textColor
            )
            // The gap shrinks from 10dp to 6dp whenever the caller passes contentPadding, so a
            // custom-padded button also packs its glyph closer to the label.
            Spacer(Modifier.size(if (contentPadding != null) 6.dp else 10.dp))
        }
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall.copy(
                color = textColor,
                fontWeight = FontWeight.W600,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The trailing gap follows the same 6dp or 10dp rule as the leading gap.
        if (iconOnRight) {
            Spacer(Modifier.size(if (contentPadding != null) 6.dp else 10.dp))
            // The trailing glyph is tinted with the same textColor as the label.
            CommonWidgets.CustomIcon(
                iconData,
                modifier = Modifier.size(20.dp),
                fontSize = 20,
                tint = textColor,
            )
        }
    }
}

/**
 * Segmented control with two click targets. primaryButtonCallBack fires from the labelled half and
 * secondaryButtonCallBack from the arrow half. The caller's modifier goes to the Row, not to
 * either button.
 */
@Composable
fun GetSegmentedButton(title: String, primaryButtonCallBack: () -> Unit, secondaryButtonCallBack: () -> Unit, buttonHeight: Dp? = null, isEnabled: Boolean = true, modifier: Modifier = Modifier) {

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Only the left corners are rounded, and the tighter 10dp/6dp padding keeps the label
        // close to the seam between the halves.
        GetFilledButton(title, primaryButtonCallBack, Modifier, isEnabled,buttonHeight, RoundedCornerShape(topStart = 6.dp,  bottomStart = 6.dp), PaddingValues(start = 10.dp, end = 6.dp))
        // A zero-size spacer places the two halves edge to edge.
        Spacer(Modifier.size(0.dp))
        // The right half has a fixed width of 34dp, the accent fill and no padding, so the 18dp
        // arrow has room inside it. Its right-only corners complete the rounded outline started by
        // the left half.
        Button(
            onClick = secondaryButtonCallBack,
            modifier = Modifier.height(buttonHeight ?: 40.dp).width(34.dp),
            enabled = isEnabled,
            shape = RoundedCornerShape(topEnd = 6.dp, bottomEnd = 6.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = BoldDeskTheme.colors.accentColor,
                disabledContainerColor = BoldDeskTheme.colors.accentColor.copy(0.85f)
            ),
            contentPadding = PaddingValues(0.dp)
        ) {
            // The arrow is tinted a fixed white instead of a theme color.
            Icon(
                painter = painterResource(id = R.drawable.ic_filter_down_arrow),
                contentDescription = "Arrow Down Icon",
                tint = Color.White,
                modifier = Modifier.size(18.dp),
            )
        }
    }
}
