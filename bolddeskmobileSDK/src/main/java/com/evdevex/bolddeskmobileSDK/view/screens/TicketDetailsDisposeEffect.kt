/*
 * Disposal result that resets BoldDeskSDK.shouldApplyAuthtoken to false when Compose disposes the
 * owning DisposableEffect.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.DisposableEffectResult

import com.evdevex.bolddeskmobileSDK.BoldDeskSDK

class TicketDetailsDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        BoldDeskSDK.shouldApplyAuthtoken = false
    }
}
