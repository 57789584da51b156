/*
 * Holds a server error's status code, success flag and message as mutable, non-null properties.
 */
package com.evdevex.bolddeskmobileSDK.models

data class ServerExceptionMessage(
    var StatusCode: Int,
    var IsSuccess: Boolean,
    var Message: String,
)
