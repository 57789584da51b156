package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * A data class that represents the payload for the lookup field in the SDK.
 *
 * @property conditions The conditions to apply to the lookup field.
 */
@Serializable
data class LookUpFieldPayload(val conditions: String?)
