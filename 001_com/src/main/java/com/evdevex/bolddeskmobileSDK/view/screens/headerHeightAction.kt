/*
 * Builds a Dp callback that passes each value, along with the shared height state, to
 * updateHeight.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp

private fun headerHeightAction(headerContentHeight: MutableState<Dp>): (Dp) -> Unit = {
    updateHeight(headerContentHeight, it)
}
