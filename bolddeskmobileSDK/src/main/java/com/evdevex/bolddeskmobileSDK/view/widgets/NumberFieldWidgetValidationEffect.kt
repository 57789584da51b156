/*
 * Shows the required-field message while the number field is invalid and hides the error once it
 * is valid.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

/**
 * Number field validation handling.
 */
internal fun numberFieldWidgetValidationEffect(
    isValid: Boolean,
    fieldIsRequiredText: String,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    if (!isValid) {
        localErrorMessage.value = fieldIsRequiredText
        localError.value = true
    } else {
        // The message is kept, and only the flag is cleared.
        localError.value = false
    }
}
