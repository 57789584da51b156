/*
 * Error payload with status codes, a per-field Error list and a message; only result is nullable.
 */
package com.evdevex.bolddeskmobileSDK.models

data class ExceptionMessage(
    var type: String,
    var title: String,
    var status: Int,
    var detail: String,
    var instance: String,
    var errors: List<Error>,
    var message: String,
    var statusCode: Int,
    var result: Result?
)
