/*
 * Resets the shared animation trigger to false when the owning disposable effect is disposed.
 */
package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class AnimateTriggerReset(
    private val animateTriggerState: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        animateTriggerState.value = false
    }
}
