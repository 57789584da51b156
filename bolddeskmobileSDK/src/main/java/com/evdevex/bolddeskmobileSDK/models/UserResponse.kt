package com.evdevex.bolddeskmobileSDK.models

/**
 * The profile call's reply: {"result": UserProfile}.
 */
data class UserResponse(val result: UserProfile)
