/*
 * Singleton holding contact groups as Compose state, so composables reading it recompose when
 * updateSettings replaces the list; it is null before that.
 */
package com.evdevex.bolddeskmobileSDK.models

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object ContactGroupManager {

    var contactGroups by mutableStateOf<List<ContactGroup>?>(null)
        private set

    fun updateSettings(datas: List<ContactGroup>) {
        contactGroups = datas
    }
}
