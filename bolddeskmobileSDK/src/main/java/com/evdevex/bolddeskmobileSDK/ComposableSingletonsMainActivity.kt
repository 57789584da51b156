/*
 * Holds composable lambdas as object properties, so each is created once and the same instance is
 * reused. One draws the powered-by footer; the others are navigation destination bodies that
 * receive a back-stack entry and ignore it.
 */
package com.evdevex.bolddeskmobileSDK

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.evdevex.bolddeskmobileSDK.view.screens.AccessDeniedPage
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

/**
 * Shared composable lambdas used by MainActivity.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
object ComposableSingletonsMainActivity {
    internal val lambda_662281382: @Composable () -> Unit = {
        CommonWidgets.PoweredByFooterWidget()
    }

    /**
     * Renders the access-denied page whatever the back-stack entry holds, as does the next lambda.
     */
    internal val lambda_215504615: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AccessDeniedPage()
    }

    internal val lambda_1705198810: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        AccessDeniedPage()
    }

    internal val lambda_1184934357: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    }
}
