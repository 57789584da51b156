package com.evdevex.bolddeskmobileSDK.models

/**
 * Represents the result of an operation, including the ID, success status, and reason.
 *
 * @property id The unique identifier associated with the operation.
 * @property isSuccess Indicates whether the operation was successful.
 * @property reason An optional reason for the success or failure of the operation.
 */
data class Result(
    var id: Int?,
    var isSuccess: Boolean?,
    var reason: String?
)
