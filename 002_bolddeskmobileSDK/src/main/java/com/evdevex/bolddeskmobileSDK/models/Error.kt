/*
 * One error entry that pairs a field with its message and type.
 */
package com.evdevex.bolddeskmobileSDK.models

data class Error(
    var field: String,
    var errorMessage: String,
    var errorType: String
)
