/*
 * A callback that takes a measured Dp and passes its plain Float to the header-height update; for
 * example, 48.dp becomes 48f.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

internal class UpdateHeightAction(
    private val headerContentHeight: MutableState<Dp>
): (Dp) -> Unit {
    override fun invoke(height: Dp) {
        ticketDetailsPageUpdateHeight(headerContentHeight, height.value)
    }
}
