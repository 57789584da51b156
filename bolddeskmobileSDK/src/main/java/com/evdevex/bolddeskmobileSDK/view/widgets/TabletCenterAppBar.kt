/*
 * Draws a dialog app bar as three children of one Box, each aligned separately, so the title stays
 * centred whatever the left button and actions take. The left button's icon and click handler both
 * follow showBackButton, so only one of onBackClick or onCloseClick can fire.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

/**
 * App bar of the tablet dialogs: the title centred, a close icon (or a back arrow when
 * showBackButton) on the left, and the dialog's actions on the right.
 */
@Composable
fun TabletCenterAppBar(
    title: String,
    onBackClick: () -> Unit = {},
    showBackButton: Boolean = false,
    actions: @Composable RowScope.() -> Unit = {},
    onCloseClick: () -> Unit = {}
) {
    Box(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp)) {
        // The handler follows the same flag as the icon, so onBackClick is never called while
        // showBackButton is false.
        IconButton(onClick = if (showBackButton) onBackClick else onCloseClick, modifier = Modifier.align(Alignment.CenterStart)) {
            // The null contentDescription gives this icon no spoken label.
            Icon(
                if (showBackButton) Icons.AutoMirrored.Filled.ArrowBack else Icons.Filled.Close,
                contentDescription = null,
                tint = BoldDeskTheme.colors.iconPrimaryColor
            )
        }
        // The 56.dp on both sides keeps the centred title clear of the left button, and a long
        // title is cut to one line with an ellipsis.
        Text(
            title,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 56.dp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontWeight = FontWeight.W600
            )
        )
        // The actions lambda runs in this Row at the right edge, which supplies its RowScope and
        // lays its items out horizontally.
        Row(Modifier.align(Alignment.CenterEnd), verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}
