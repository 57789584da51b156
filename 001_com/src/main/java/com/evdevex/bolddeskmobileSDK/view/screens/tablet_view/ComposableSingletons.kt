package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

/**
 * This object holds composable lambdas that are used to be as singletons.
 */
internal object ComposableSingletons {
    /**
     * Kept in an object so every caller shares this one lambda instance instead of creating a new
     * one on each recomposition.
     */
    val lambda1827642920 : @Composable () -> Unit = {
        CommonWidgets.CustomIcon("\ue817", Modifier.size(20.dp), textColor = BoldDeskTheme.colors.textSecondaryColor)
    }
}
