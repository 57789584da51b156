/*
 * Compose helpers that build the SDK's standard buttons: filled, outlined, either one with an
 * icon, and a split button. Each draws a 6dp rounded button that is 40dp tall unless a height is
 * given. Every nullable parameter falls back to a fixed default through the elvis operator. Colors
 * come from BoldDeskTheme.colors. In the filled variants, the text and icon color is chosen by
 * testing isDarkTheme() first and then isTextDarkColor on the accent color. GetSegmentedButton
 * reuses GetFilledButton and places a narrow chevron Button after it in a Row.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isDarkTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.isTextDarkColor
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

/**
 * Rounded button with filled Accent color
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

    // The contrast test always uses the theme accent color, even when the caller passes
    // backgroundColor. So a custom fill changes the container but not which title color branch is
    // picked.
    val isDarkColor = isTextDarkColor(BoldDeskTheme.colors.accentColor)

    // With no optional arguments, this gives a 40dp high, 6dp rounded button with 16dp horizontal
    // padding. The disabled container is the same color at 0.85 alpha, since the first argument of
    // Color.copy is alpha. A disabled button therefore looks only slightly faded.
    Button(
        onClick = { onClick() },
        enabled = isEnabled,
        modifier = modifier
            .height(buttonHeight ?: 40.dp),
        colors = ButtonDefaults
            .buttonColors(
                containerColor = backgroundColor ?: BoldDeskTheme.colors.accentColor,
                disabledContainerColor = backgroundColor?.copy(0.85f) ?: BoldDeskTheme.colors.accentColor.copy(0.85f)
            ),
        shape = shape ?: RoundedCornerShape(6.dp),
        contentPadding = contentPadding ?: PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        // The title is limited to one line and no overflow is set, so a long title is cut off
        // rather than ellipsized.
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall.copy(
                color = when {
                    // Dark theme is checked first, so it decides the color regardless of the
                    // accent color. Within it, the isFromChatSDK flag switches between the primary
                    // and secondary text colors.
                    isDarkTheme() -> {
                        if (BoldDeskSDK.isFromChatSDK) BoldDeskTheme.colors.textPrimaryColor else BoldDeskTheme.colors.textSecondaryColor
                    }

                    // Reached only outside dark theme, when isTextDarkColor returns true for the
                    // accent; the title then takes the theme background color.
                    isDarkColor -> {
                        BoldDeskTheme.colors.backgroundColor
                    }

                    else -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                },
                fontWeight = FontWeight.W600
            ),
            maxLines = 1
        )
    }
}

/**
 * Rounded button with outline border with accent color
 */
@Composable
fun GetOutlinedButton(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier,
    isEnabled: Boolean = true,
    useThemeColor: Boolean = false,
    buttonHeight: Dp? = null,
    contentPadding: PaddingValues? = null,
    backgroundColor: Color? = null
) {
    // The colors come from ButtonDefaults.buttonColors with an explicit container color, so the
    // outlined button is filled with backgroundColor or the theme background.
    // disabledContainerColor is the same value, so the fill does not change when disabled.
    OutlinedButton(
        onClick = { onClick() },
        modifier = modifier
            .height(buttonHeight ?: 40.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = backgroundColor ?: BoldDeskTheme.colors.backgroundColor,
            contentColor = when {
                // contentColor becomes the accent only when useThemeColor is set; otherwise it is
                // a fixed LightGray. The Text below sets its own color in its style.
                useThemeColor -> {
                    BoldDeskTheme.colors.accentColor
                }
                else -> {
                    Color.LightGray
                }
            },
            disabledContainerColor = backgroundColor ?: BoldDeskTheme.colors.backgroundColor
        ),
        border = BorderStroke(
            1.dp, when {
                // The border follows the same flag: accent when useThemeColor is set, otherwise
                // the theme's outlineButtonColor. It keeps that color in the disabled state.
                useThemeColor -> {
                    BoldDeskTheme.colors.accentColor
                }
                else -> {
                    BoldDeskTheme.colors.outlineButtonColor
                }
            }
        ),
        contentPadding = contentPadding ?: PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        Text(
            text = title, style = MaterialTheme.typography.labelSmall.copy(
                color = when {
                    // useThemeColor is tested before isEnabled, so a themed button keeps the
                    // accent title even when disabled. For an unthemed button, the title is the
                    // only part that shows the disabled state.
                    useThemeColor -> {
                        BoldDeskTheme.colors.accentColor
                    }
                    // Enabled and unthemed gives the secondary text color; disabled gives the
                    // tertiary color at 0.7 alpha.
                    isEnabled -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                    else -> BoldDeskTheme.colors.textTertiaryColor.copy(alpha = 0.7f)
                }, fontWeight = FontWeight.W600
            ), overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

/**
 * Rounded button with outline border with accent color
 */
@Composable
fun GetOutlinedButtonWithIcon(
    title: String,
    iconData: String,
    onClick: () -> Unit,
    modifier: Modifier,
    isEnabled: Boolean = true,
    useThemeColor: Boolean = false,
    buttonHeight: Dp? = null,
    iconOnRight: Boolean = true
) {
    // Unlike GetOutlinedButton, this one takes no backgroundColor or contentPadding. The fill is
    // always the theme background and the padding is always 16dp on each side.
    OutlinedButton(
        onClick = { onClick() },
        modifier = modifier
            .height(buttonHeight ?: 40.dp),
        enabled = isEnabled,
        shape = RoundedCornerShape(6.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = BoldDeskTheme.colors.backgroundColor,
            contentColor = when {
                useThemeColor -> {
                    BoldDeskTheme.colors.accentColor
                }

                else -> {
                    Color.LightGray
                }
            },
            disabledContainerColor = BoldDeskTheme.colors.backgroundColor,
        ),
        border = BorderStroke(
            1.dp, when {
                useThemeColor -> {
                    BoldDeskTheme.colors.accentColor
                }

                else -> {
                    BoldDeskTheme.colors.outlineButtonColor
                }
            }
        ),
        contentPadding = PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        // iconOnRight picks one of two mutually exclusive branches, so the icon is drawn exactly
        // once. It appears either before the title (this branch) or after it (the branch below).
        if (!iconOnRight) {
            CommonWidgets.CustomIcon(
                data = iconData,
                modifier = Modifier.size(20.dp),
                size = 20,
                color = if (useThemeColor) {
                    BoldDeskTheme.colors.accentColor
                } else {
                    BoldDeskTheme.colors.textSecondaryColor
                }
            )

            // Button content is laid out as a row, so this 10dp spacer is the horizontal gap
            // between icon and title.
            Spacer(modifier = Modifier.size(10.dp))
        }
        // Here the title color ignores isEnabled. A disabled unthemed button keeps the secondary
        // text color, unlike GetOutlinedButton.
        Text(
            text = title, style = MaterialTheme.typography.labelSmall.copy(
                color = when {
                    useThemeColor -> {
                        BoldDeskTheme.colors.accentColor
                    }

                    else -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                }, fontWeight = FontWeight.W600
            ),
            maxLines = 1
        )

        // The trailing layout is title, 10dp gap, then icon. The icon uses the same accent or
        // secondary rule as the leading branch.
        if (iconOnRight) {
            Spacer(modifier = Modifier.size(10.dp))
            CommonWidgets.CustomIcon(
                data = iconData,
                modifier = Modifier.size(20.dp),
                size = 20,
                color = if (useThemeColor) {
                    BoldDeskTheme.colors.accentColor
                } else {
                    BoldDeskTheme.colors.textSecondaryColor
                }
            )
        }
    }
}

/**
 * Rounded button with filled Accent color with icon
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
    contentPadding: PaddingValues? = null,
) {

    // As in GetFilledButton, the contrast test runs once on the accent color. This function has no
    // backgroundColor parameter, so the accent is also always the fill.
    val isDarkColor = isTextDarkColor(BoldDeskTheme.colors.accentColor)

    // The fallbacks match GetFilledButton: 40dp height, 6dp corners, and 16dp side padding when
    // contentPadding is null.
    Button(
        onClick = { onClick() },
        enabled = isEnabled,
        modifier = modifier
            .height(buttonHeight ?: 40.dp),
        colors = ButtonDefaults
            .buttonColors(
                containerColor = BoldDeskTheme.colors.accentColor,
                disabledContainerColor = BoldDeskTheme.colors.accentColor.copy(0.85f)
            ),
        shape = RoundedCornerShape(6.dp),
        contentPadding = contentPadding
            ?: PaddingValues(start = 16.dp, end = 16.dp)
    ) {
        if (!iconOnRight) {
            // The icon color rule is the same as the title's, so icon and text always match.
            // Unlike GetFilledButton, dark theme always gives textSecondaryColor, with no
            // isFromChatSDK branch.
            CommonWidgets.CustomIcon(
                data = iconData,
                modifier = Modifier.size(20.dp),
                size = 20,
                color = when {
                    isDarkTheme() -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }

                    isDarkColor -> {
                        BoldDeskTheme.colors.backgroundColor
                    }

                    else -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                }
            )

            // The gap shrinks when the caller supplies padding. With contentPadding = null the gap
            // is 10dp; with PaddingValues(8.dp) it is 6dp.
            Spacer(modifier = Modifier.size(if (contentPadding == null) 10.dp else 6.dp))
        }

        // This title sets Ellipsis, so a long title ends in "…" instead of being clipped as in
        // GetFilledButton.
        Text(
            text = title,
            style = MaterialTheme.typography.labelSmall.copy(
                color = when {
                    isDarkTheme() -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                    isDarkColor -> {
                        BoldDeskTheme.colors.backgroundColor
                    }
                    else -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                }, fontWeight = FontWeight.W600
            ), overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        if (iconOnRight) {
            // The trailing gap uses the same 10dp or 6dp rule as the leading one, so spacing does
            // not depend on which side the icon is on.
            Spacer(modifier = Modifier.size(if (contentPadding == null) 10.dp else 6.dp))
            CommonWidgets.CustomIcon(
                data = iconData,
                modifier = Modifier.size(20.dp),
                size = 20,
                color = when {
                    // The trailing icon's tint follows the same rules as the leading icon and the
                    // title.
                    isDarkTheme() -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                    isDarkColor -> {
                        BoldDeskTheme.colors.backgroundColor
                    }
                    else -> {
                        BoldDeskTheme.colors.textSecondaryColor
                    }
                }
            )
        }
    }
}

/**
 * Split button: a filled primary action joined to a narrow trailing button for the secondary action
 */
@Composable
fun GetSegmentedButton(
    title: String,
    primaryButtonCallBack: () -> Unit,
    secondaryButtonCallBack: () -> Unit,
    buttonHeight: Dp? = null,
    isEnabled: Boolean = true,
    modifier: Modifier = Modifier
) {

    // Arrangement.Start and the zero-size spacer leave no gap between the two halves, so they read
    // as one control. The caller's modifier applies to this Row only.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Only the left corners are rounded. The square right edge meets the square left edge of
        // the chevron button. The primary half gets a plain Modifier and tighter 10dp/6dp padding.
        GetFilledButton(
            title = title,
            onClick = primaryButtonCallBack,
            modifier = Modifier,
            isEnabled = isEnabled,
            buttonHeight = buttonHeight,
            shape = RoundedCornerShape(
                topStart = 6.dp,
                bottomStart = 6.dp
            ),
            contentPadding = PaddingValues(
                start = 10.dp,
                end = 6.dp
            )
        )

        // The spacer has zero size, so it adds no width between the two halves.
        Spacer(
            modifier = Modifier.size(0.dp)
        )

        // The height uses the same 40dp fallback as GetFilledButton so both halves line up. The
        // width is fixed at 34dp. Zero padding leaves the whole area to the 18dp chevron. Both
        // halves share isEnabled, so they enable and disable together.
        Button(
            onClick = secondaryButtonCallBack,
            modifier = Modifier
                .height(buttonHeight ?: 40.dp)
                .width(34.dp),
            colors = ButtonDefaults
                .buttonColors(
                    containerColor = BoldDeskTheme.colors.accentColor,
                    disabledContainerColor = BoldDeskTheme.colors.accentColor.copy(0.85f)
                ),
            enabled = isEnabled,
            shape = RoundedCornerShape(
                topEnd = 6.dp,
                bottomEnd = 6.dp
            ),
            contentPadding = PaddingValues(0.dp),
            content = {
                CommonWidgets.CustomIcon(
                    data = CustomIcons.CHEVRON_DOWN,
                    size = 18,
                    modifier = Modifier
                        .size(18.dp),
                    color = when {
                        // The chevron follows the filled-button rules but has no isFromChatSDK
                        // branch. In dark theme with that flag set, the primary title uses
                        // textPrimaryColor while the chevron uses textSecondaryColor.
                        isDarkTheme() -> {
                            BoldDeskTheme.colors.textSecondaryColor
                        }
                        // The accent test is evaluated inline here because this function does not
                        // cache it the way GetFilledButton does.
                        isTextDarkColor(BoldDeskTheme.colors.accentColor) -> {
                            BoldDeskTheme.colors.backgroundColor
                        }
                        else -> {
                            BoldDeskTheme.colors.textSecondaryColor
                        }
                    }
                )
            },
        )
    }
}
