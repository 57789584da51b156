/*
 * Mutable result of a ticket update; each field starts false or null until it is set.
 */
package com.evdevex.bolddeskmobileSDK.models

data class TicketUpdateAPIResponse (
    var isFileUploadSuccess: Boolean = false,
    var result: Any? = null,
    var surveyGuid: String? = null
)
