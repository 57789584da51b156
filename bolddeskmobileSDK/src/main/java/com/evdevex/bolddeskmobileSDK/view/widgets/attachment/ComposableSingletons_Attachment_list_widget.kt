/*
 * Holds three ready-made composable lambdas, one each for the context-menu, move-to-bottom and
 * delete glyphs. Each lambda makes the same CommonWidgets.CustomIcon call with a different
 * CustomIcons entry. They are object properties, so each lambda instance is created once and
 * reused wherever it is passed as slot content.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Icon-font glyphs drawn at 22dp in the theme's primary icon color
internal object ComposableSingletons_Attachment_list_widgetKt {
    /**
     * The size appears twice, as Modifier.size(22.dp) and as the integer 22. Changing only one
     * lets them disagree.
     */
    val lambda1: @Composable () -> Unit = {
        CommonWidgets.CustomIcon(
            CustomIcons.CONTEXT_MENU_ICON,
            Modifier.size(22.dp),
            22,
            BoldDeskTheme.colors.iconPrimaryColor
        )
    }

    val lambda2: @Composable () -> Unit = {
        CommonWidgets.CustomIcon(
            CustomIcons.MOVE_TO_BOTTOM,
            Modifier.size(22.dp),
            22,
            BoldDeskTheme.colors.iconPrimaryColor
        )
    }

    val lambda3: @Composable () -> Unit = {
        CommonWidgets.CustomIcon(
            CustomIcons.DELETE_1,
            Modifier.size(22.dp),
            22,
            BoldDeskTheme.colors.iconPrimaryColor
        )
    }
}
