/*
 * Serializable envelope that holds the general settings payload in its single result field.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSettingResponse (
    val result: GeneralSettingResult,
)
