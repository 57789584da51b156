/*
 * Records the validity flag and, when invalid, shows the required-field message; when valid it
 * only hides the error and leaves the old message text.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

private fun applyTabletValidation(isValid: Boolean, fieldIsRequiredText: String, isFieldValid: MutableState<Boolean>, localErrorMessage: MutableState<String>, localError: MutableState<Boolean>) {
    isFieldValid.value = isValid
    if (!isValid) {
        localErrorMessage.value = fieldIsRequiredText
        localError.value = true
    } else {
        localError.value = false
    }
}
