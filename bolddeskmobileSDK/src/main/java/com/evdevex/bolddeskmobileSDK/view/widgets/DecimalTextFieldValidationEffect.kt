/*
 * Shows the required-field message while the decimal field is invalid and hides the error once it
 * is valid.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

/**
 * Decimal field validation handling.
 */
internal fun decimalTextFieldValidationEffect(
    isValid: Boolean,
    fieldIsRequiredText: String,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    if (!isValid) {
        localErrorMessage.value = fieldIsRequiredText
        localError.value = true
    } else {
        // Only the flag is reset, and the last message stays in state.
        localError.value = false
    }
}
