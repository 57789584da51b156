/*
 * Holds a success flag and message, mapped to the lowercase JSON keys isSuccess and message.
 */
package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

data class SuccessApiResponse (
    @SerializedName("isSuccess")
    val isSuccess: Boolean,

    @SerializedName("message")
    val message: String
)
