/*
 * Returns a block for ScrollState.scroll that moves by minus delta, e.g. 12f gives -12 pixels.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.ScrollScope

fun scrollByDelta(delta: Float): suspend ScrollScope.() -> Unit {
    return {
        this.scrollBy(-delta)
    }
}
