package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Icon-font glyph drawn at 22dp in the theme's primary icon color
internal object ComposableSingletons_File_picker_widgetsKt {
    /**
     * BoldDeskTheme.colors is read when the lambda runs during composition, not when the object is
     * created. The color therefore follows whichever theme is active at that point.
     */
    val lambda1: @Composable () -> Unit = {
        CommonWidgets.CustomIcon(
            CustomIcons.DELETE_1,
            Modifier.size(22.dp),
            22,
            BoldDeskTheme.colors.iconPrimaryColor
        )
    }
}
