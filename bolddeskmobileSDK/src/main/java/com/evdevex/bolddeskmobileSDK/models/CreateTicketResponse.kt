/*
 * Holds a created ticket's id and a flag for whether its file upload succeeded.
 */
package com.evdevex.bolddeskmobileSDK.models

data class CreateTicketResponse(
    val id: Int,
    val isFileUploadSuccess: Boolean,

    )
