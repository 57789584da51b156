/*
 * Keeps one process-wide UserProfile in Compose state, so composables that read it recompose when
 * it is replaced.
 */
package com.evdevex.bolddeskmobileSDK.models

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object UserInfoManager {
    /**
     * Null until updateSettings first runs; the private setter makes updateSettings the only
     * writer.
     */
    var userInfo: UserProfile? by mutableStateOf(null)
        private set

    fun updateSettings(userData: UserProfile) {
        this.userInfo = userData
    }
}
