/*
 * Holds a shared composable lambda that draws the file picker icon, using one glyph when
 * ResponsiveDeviceInfo reports a mobile device and another otherwise.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.runtime.Composable

import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

internal val filePickerIcon: @Composable () -> Unit = @Composable {
    CommonWidgets.CustomIcon(if (ResponsiveDeviceInfo.isMobile()) "\ue817" else "\ue812")
}
