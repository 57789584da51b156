/*
 * Shows a non-empty error message as the field error; an empty string leaves the current error
 * state as it is.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

private fun applyTabletErrorInField(errorInField: String, localErrorMessage: MutableState<String>, localError: MutableState<Boolean>) {
    if (errorInField.length > 0) {
        localErrorMessage.value = errorInField
        localError.value = true
    }
}
