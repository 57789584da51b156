/*
 * Runs when first composed and again whenever errorInField changes, showing any non-empty value as
 * the local error, while an empty string changes neither state, so an earlier error stays shown.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun showTextFieldError(
    errorInField: String,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    LaunchedEffect(errorInField) {
        if (errorInField.isNotEmpty()) {
            localErrorMessage.value = errorInField
            localError.value = true
        }
    }
}
