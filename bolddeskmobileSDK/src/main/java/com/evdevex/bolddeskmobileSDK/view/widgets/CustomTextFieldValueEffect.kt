package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

/**
 * Copies an incoming String value into the tablet text field state.
 */
internal fun customTextFieldValueEffect(
    value: Any?,
    textFieldValue: MutableState<String>
) {
    // Non-String values, including null, leave the current text unchanged.
    if (value is String) {
        textFieldValue.value = value
    }
}
