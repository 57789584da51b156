/*
 * Copies isValid into isFieldValid on first composition and each change; false shows
 * fieldIsRequiredText as the error, while true clears only localError and leaves the old message
 * text in localErrorMessage.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun validateTextField(
    isValid: Boolean,
    fieldIsRequiredText: String,
    isFieldValid: MutableState<Boolean>,
    localErrorMessage: MutableState<String>,
    localError: MutableState<Boolean>
) {
    LaunchedEffect(isValid) {
        isFieldValid.value = isValid
        if (!isValid) {
            localErrorMessage.value = fieldIsRequiredText
            localError.value = true
        } else {
            localError.value = false
        }
    }
}
