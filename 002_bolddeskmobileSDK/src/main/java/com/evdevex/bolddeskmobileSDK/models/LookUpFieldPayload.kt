/*
 * Serializable payload with one nullable conditions string that has no default, so every
 * constructor call must pass it.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class LookUpFieldPayload(
    val conditions: String?
)
