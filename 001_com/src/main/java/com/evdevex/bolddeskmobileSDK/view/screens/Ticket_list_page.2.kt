package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

// Draws the currently selected dropdown option: a tappable row with a label and a trailing icon.
@Composable
fun SelectedViewWidget(onClick: () -> Unit,currentSelectedOption: DropdownItemModel){
    // Non-mobile layouts get a wider horizontal inset.
    val paddingStart = if (ResponsiveDeviceInfo.isMobile()) 15.dp else 22.dp

    // Modifier order matters: the padding comes after clickable, so the padded area is inside the
    // tap target too, not just the text.
    Box(
        modifier = Modifier
            .background(BoldDeskTheme.colors.secondaryBackgroundColor).clickable(onClick = onClick)
            .padding(horizontal = paddingStart, vertical = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = currentSelectedOption.name,
                modifier = Modifier.padding(end = 6.dp),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textTertiaryColor, fontWeight = FontWeight.W600
                )
            )
            // Inside a Row this spacer adds no width, only a 15.dp minimum row height. The gap
            // before the icon comes from the text's 6.dp end padding.
            Spacer(modifier = Modifier.height(15.dp))

            // The icon is a font glyph, tinted to match the label.
            CommonWidgets.CustomIcon(
                iconName = "\ue84c",
                fontSize = 24,
                color = BoldDeskTheme.colors.textTertiaryColor
            )
        }

    }
}
