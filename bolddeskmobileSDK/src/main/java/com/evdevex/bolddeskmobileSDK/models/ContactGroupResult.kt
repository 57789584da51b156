/*
 * Serializable wrapper whose single result field holds a list of contact groups.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class ContactGroupResult(
    val result: List<ContactGroup>
)
