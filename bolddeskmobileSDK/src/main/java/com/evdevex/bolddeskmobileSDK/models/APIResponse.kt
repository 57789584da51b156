package com.evdevex.bolddeskmobileSDK.models

/**
 * API Response Data Model.
 * @param isSuccess - To indicate the API response status.
 * @param data - To indicate the API response data.
 * @param statusCode - To indicate the API response status code.
 */
data class APIResponse(
    var isSuccess: Boolean = false,
    var data: Any? = null,
    var statusCode: Int = 0,
)
