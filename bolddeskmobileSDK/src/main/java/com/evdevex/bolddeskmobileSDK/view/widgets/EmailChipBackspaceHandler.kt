package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class EmailChipBackspaceHandler(
    private val removeLastEmail: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Returning true consumes Backspace after removing the last email. Other keys return false
        // and are not handled.
        return if (keyEvent.key == Key.Backspace) {
            removeLastEmail()
            true
        } else {
            false
        }
    }
}
