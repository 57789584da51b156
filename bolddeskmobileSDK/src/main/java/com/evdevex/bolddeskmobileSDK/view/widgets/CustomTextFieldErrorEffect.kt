/*
 * Raises the shared error state when an incoming field error is present.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

/**
 * Tablet text field error handling.
 */
internal fun customTextFieldErrorEffect(
    errorInField: String,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    // An empty error changes nothing, so this never clears an earlier error.
    if (errorInField.isNotEmpty()) {
        localErrorMessage.value = errorInField
        localError.value = true
    }
}
