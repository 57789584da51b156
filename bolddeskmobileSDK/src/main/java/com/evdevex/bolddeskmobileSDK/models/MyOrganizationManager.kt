/*
 * Keeps one process-wide Compose flag, false until updateSettings overwrites it; composables
 * reading haveAccess recompose when it changes.
 */
package com.evdevex.bolddeskmobileSDK.models

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object MyOrganizationManager {
    val haveAccess: MutableState<Boolean> = mutableStateOf(false)

    fun updateSettings(data: Boolean) {
        haveAccess.value = data
    }
}
