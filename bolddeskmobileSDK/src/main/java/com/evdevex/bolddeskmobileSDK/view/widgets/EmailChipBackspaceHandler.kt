package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class EmailChipBackspaceHandler(
    private val removeLastEmail: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Returning true consumes Backspace key-down after removing the last email. Other events return false
        // and are not handled.
        return if (keyEvent.key == Key.Backspace && keyEvent.type == KeyEventType.KeyDown) {
            removeLastEmail()
            true
        } else {
            false
        }
    }
}
