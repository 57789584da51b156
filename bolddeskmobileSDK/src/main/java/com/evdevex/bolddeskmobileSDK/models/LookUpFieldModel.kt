/*
 * Plain value holder pairing an id and a user status id with a name and an email.
 */
package com.evdevex.bolddeskmobileSDK.models

data class LookUpFieldModel(
    val id: Int,
    val name: String,
    val email: String,
    val userStatusId: Int
)
