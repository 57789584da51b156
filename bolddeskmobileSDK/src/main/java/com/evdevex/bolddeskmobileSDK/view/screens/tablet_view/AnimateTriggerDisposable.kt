/*
 * Acts as the cleanup result of a DisposableEffect, setting the shared animation flag back to
 * false when the effect is disposed.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.runtime.MutableState

class AnimateTriggerDisposable(
    private val animateTrigger: MutableState<Boolean>
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        animateTrigger.value = false
    }
}
