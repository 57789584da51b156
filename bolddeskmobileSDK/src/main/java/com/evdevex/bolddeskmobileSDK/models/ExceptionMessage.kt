/*
 * Mutable holder for an error report; errors and result are its only nullable fields.
 */
package com.evdevex.bolddeskmobileSDK.models

data class ExceptionMessage(
    var type: String,
    var title: String,
    var status: Int,
    var detail: String,
    var instance: String,
    var errors: List<Error>?,
    var message: String,
    var statusCode: Int,
    var result: com.evdevex.bolddeskmobileSDK.models.Result?
)
