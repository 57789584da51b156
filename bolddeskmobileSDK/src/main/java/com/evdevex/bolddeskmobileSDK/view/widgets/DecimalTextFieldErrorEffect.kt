/*
 * Raises the decimal field's shared error state when an incoming error is present.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

/** Decimal field error handling. */
internal fun decimalTextFieldErrorEffect(
    errorInField: String,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    // An empty error changes nothing, so this never clears an existing error.
    if (errorInField.isNotEmpty()) {
        localErrorMessage.value = errorInField
        localError.value = true
    }
}
