/*
 * Stores the field's validity and shows the required-field message while the field is invalid,
 * hiding the error otherwise.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

/**
 * Tablet text field validation handling.
 */
internal fun customTextFieldValidationEffect(
    isValid: Boolean,
    fieldIsRequiredText: String,
    isFieldValid: MutableState<Boolean>,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    isFieldValid.value = isValid
    if (!isValid) {
        localErrorMessage.value = fieldIsRequiredText
        localError.value = true
    } else {
        // Only the flag is cleared and the last message stays stored, but the flag alone is enough
        // to hide the error text.
        localError.value = false
    }
}
