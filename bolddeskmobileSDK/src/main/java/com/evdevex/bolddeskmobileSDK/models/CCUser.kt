/*
 * Holds a user's id, display name and email, each nullable with a null default.
 */
package com.evdevex.bolddeskmobileSDK.models

data class CCUser(
    val userId: Int? = null,
    val displayName: String? = null,
    val email: String? = null
)
