/*
 * Draws one fixed icon glyph through CommonWidgets.CustomIcon, at 20 dp and tinted with the
 * theme's secondary text colour.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

@Composable
fun ReplyTabletViewIcon() {
    CommonWidgets.CustomIcon(
        data = CustomIcons.CLOSE, modifier = Modifier.size(20.dp),
        color = BoldDeskTheme.colors.textSecondaryColor
    )
}
