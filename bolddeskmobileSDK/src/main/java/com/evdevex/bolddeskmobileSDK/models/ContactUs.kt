/*
 * Serializable pair of contact-us flags; neither has a default, so both are required.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class ContactUs (
    val isEnabled: Boolean,
    val isSimpleContactForm: Boolean
)
