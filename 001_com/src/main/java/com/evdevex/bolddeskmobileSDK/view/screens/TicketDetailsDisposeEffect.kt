package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.DisposableEffectResult

import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK

class TicketDetailsDisposeEffect : DisposableEffectResult {
    override fun dispose() {
        // Disposing always sets the SDK-wide shouldApplyAuthtoken flag to false, whatever it held.
        BoldDeskSupportSDK.shouldApplyAuthtoken = false
    }
}
