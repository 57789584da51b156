/*
 * Groups offline-support options as nullable fields that all default to null, so any subset can be
 * supplied and values left out stay null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class OfflineSettings(
    val formIds: List<Int>? = null,
    val brandOptionId: Int? = null,
    val offlineMessage: String? = null,
    val fileUploadOption: Int? = null,
    val submitButtonText: String? = null,
    val headerDescription: String? = null,
    val offlineSupportMode: Int? = null,
    val confirmationMessage: String? = null,
    val createTicketButtonText: String? = null
)
