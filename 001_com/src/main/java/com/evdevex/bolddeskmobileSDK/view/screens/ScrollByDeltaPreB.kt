/*
 * Builds a scroll block whose offset is the negated delta: -5f scrolls forward 5 pixels.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.ScrollScope

fun scrollByDeltaPreB(delta: Float): suspend ScrollScope.() ->  Unit{
    return {
        this.scrollBy(-delta)
    }
}
