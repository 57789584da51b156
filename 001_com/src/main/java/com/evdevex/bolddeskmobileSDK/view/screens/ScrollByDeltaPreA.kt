/*
 * Builds a scroll block that moves by minus delta, so 30f scrolls back 30 pixels.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.ScrollScope

fun scrollByDeltaPreA(delta: Float): suspend ScrollScope.() ->  Unit{
    return {
        this.scrollBy(-delta)
    }
}
