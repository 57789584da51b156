/*
 * Copies the value into the text field state only when it is a String; anything else is ignored.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.MutableState

private fun applyTabletTextFieldValue(value: Any?, textFieldValue: MutableState<String>) {
    if (value is String) {
        textFieldValue.value = value
    }
}
