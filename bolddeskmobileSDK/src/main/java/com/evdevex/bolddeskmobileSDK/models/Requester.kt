package com.evdevex.bolddeskmobileSDK.models

/**
 * Represents the details of the requester.
 *
 * @property shortCode The short code of the requester.
 * @property colorCode The color code of the requester.
 * @property displayName The display name of the requester.
 * @property userId The user ID of the requester.
 * @property isAgent Whether the requester is an agent.
 * @property email The email of the requester.
 * @property profileImageUrl The profile image URL of the requester.
 */
data class Requester(
    val shortCode: String? = null,
    val colorCode: String? = null,
    val displayName: String? = null,
    val userId: Int? = null,
    val isAgent: Boolean? = null,
    val email: String? = null,
    val profileImageUrl: String? = null
    )
