/*
 * Builds a suspending callback that moves the pager to page 0; snap() makes the move immediate,
 * without an animated transition.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.core.snap
import androidx.compose.foundation.pager.PagerState

internal fun scrollPagerToStart(pagerState: PagerState): suspend () -> Unit = {
    pagerState.animateScrollToPage(
        0, animationSpec = snap()
    )
}
