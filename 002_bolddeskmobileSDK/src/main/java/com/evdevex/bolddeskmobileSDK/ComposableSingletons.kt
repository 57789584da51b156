/*
 * Keeps Compose lambdas as single shared instances under MainActivityKt, so each is allocated once
 * and reused; lambda1799247124 draws the powered-by footer from CommonWidgets.
 */
package com.evdevex.bolddeskmobileSDK

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

internal object ComposableSingletons {
    object MainActivityKt {
        val lambda1799247124: @Composable () -> Unit = {
            CommonWidgets.PoweredByFooterWidget()
        }
        val lambda788976049: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        }
    }
}
