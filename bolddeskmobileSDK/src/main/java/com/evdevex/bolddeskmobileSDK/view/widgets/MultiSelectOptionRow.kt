/*
 * Draws one option of the multi-select list as a row holding a checkbox and a text column, with
 * all state held by the caller. The check mark comes from whether tempSelectedOptions contains
 * this option, and the row changes nothing by itself. Ticking the box calls onOptionCheckedChange
 * with the new checked value, while tapping the name or subtitle calls onOptionClick.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

// Draws one selectable option row: a checkbox, the option name and an optional subtitle.
@Composable
fun MultiSelectOptionRow(
    option: DropdownItemModel,
    tempSelectedOptions: List<DropdownItemModel>,
    onOptionCheckedChange: (Boolean) -> Unit,
    onOptionClick: () -> Unit,
    isSubtitleNeeded: Boolean = false,
) {
    // Phones use the primary background colour and other devices use the plain background colour,
    // as decided by ResponsiveDeviceInfo.isMobile().
    val backgroundColor = if (ResponsiveDeviceInfo.isMobile()) {
        BoldDeskTheme.colors.primaryBackgroundColor
    } else {
        BoldDeskTheme.colors.backgroundColor
    }
    // background comes after padding in the modifier chain, so the 4dp vertical padding stays
    // outside the coloured area.
    Row(
        modifier = Modifier.fillMaxWidth().padding(
            horizontal = 0.dp,
            vertical = 4.dp,
        ).background(backgroundColor),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,

        ) {
        // contains relies on DropdownItemModel equality, so a pending list that holds an equal
        // item marks this option as checked.
        Checkbox(
            checked = tempSelectedOptions.contains(option),
            onCheckedChange = onOptionCheckedChange,
            colors = CheckboxDefaults.colors(
                checkedColor = BoldDeskTheme.colors.accentColor,
                uncheckedColor = BoldDeskTheme.colors.buttonSecondaryColor.copy(
                    alpha = 0.7f
                ),
            ),
        )

        Column(
            modifier = Modifier.weight(1f).clickable(
                onClick = { onOptionClick() },
            ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = option.name,
                style = MaterialTheme.typography.bodyLarge.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontWeight = FontWeight.W500,
                ),
            )
            if (isSubtitleNeeded) {
                // A null or empty subtitle is drawn as empty text with a height of 0dp, but the
                // 2dp top padding applied before the height still takes space. Otherwise
                // Dp.Unspecified lets the text take its own height.
                Text(
                    text = option.subtitle ?: "",
                    modifier = Modifier.padding(top = 2.dp)
                        .height(if (option.subtitle.isNullOrEmpty()) 0.dp else Dp.Unspecified),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontSize = FontSize.medium,
                        fontWeight = FontWeight.W400,
                    ),
                )
            }
        }
    }
}
