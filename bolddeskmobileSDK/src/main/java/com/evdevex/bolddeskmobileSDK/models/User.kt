/*
 * Holds a user's identity and display fields, serializable via kotlinx.serialization;
 * profileImageUrl defaults to null when absent.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val shortCode: String,
    val colorCode: String,
    val displayName: String,
    val userId: Int,
    val isAgent: Boolean,
    val email: String,
    val profileImageUrl: String? = null
)
