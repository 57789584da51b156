/*
 * Holds a shared composable lambda that draws the attachment slider icon through
 * CommonWidgets.CustomIcon at 22 dp, tinted with the theme's primary icon color.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

internal val attachmentSliderIcon: @Composable () -> Unit = @Composable {
    CommonWidgets.CustomIcon("\ue858", Modifier.size(22.dp), 22, BoldDeskTheme.colors.iconPrimaryColor)
}
