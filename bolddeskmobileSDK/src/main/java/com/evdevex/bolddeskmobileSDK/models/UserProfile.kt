/*
 * Carries one user's profile details and password-change fields as a plain serializable record,
 * where the nullable fields accept null values.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding with default Json settings needs every key present.
 */
@Serializable
data class UserProfile (

    val name: String,
    val displayName: String,
    val email: String,
    val userId: Int,
    val phone: String?,
    val timeZoneId: Int,
    val password: String?,
    val currentPassword: String,
    val newPassword: String,
    val confirmPassword: String,
    val shortCode: String,
    val languageId: Int,
    val jobTitle: String?,
    val address: String?,
    val mobileNumber: String?,
    val countryId: Int

)
