/*
 * Moves the pager to page index 1 at once, since snap() jumps without intermediate animation
 * frames.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.core.snap
import androidx.compose.foundation.pager.PagerState

suspend fun animateToSecondPage(pagerState: PagerState) {
    pagerState.animateScrollToPage(1, animationSpec = snap())
}
