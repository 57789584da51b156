/*
 * Shows the required-field message when the input is invalid; when valid it hides the error and
 * keeps the previous message text.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

private fun applyDecimalValidation(isValid: Boolean, fieldIsRequiredText: String, localErrorMessage: MutableState<String>, localError: MutableState<Boolean>) {
    if (!isValid) {
        localErrorMessage.value = fieldIsRequiredText
        localError.value = true
    } else {
        localError.value = false
    }
}
