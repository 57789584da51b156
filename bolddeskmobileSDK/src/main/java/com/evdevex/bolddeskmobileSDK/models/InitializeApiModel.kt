/*
 * Pairs a success flag with an SDK id; neither field is nullable.
 */
package com.evdevex.bolddeskmobileSDK.models

data class InitializeApiModel(
    val success: Boolean,
    val mobileSDKId: String
)
