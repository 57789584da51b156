/*
 * Holds one attached file's metadata, which kotlinx.serialization can encode and decode.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

/**
 * When decoding, only cloudStorageTypeId may be absent, since it alone has a default; every other
 * field is required.
 */
@Serializable
data class Attachment(
    val id: Int,
    val name: String,
    val extension: String,
    val contentType: String,
    val size: Int,
    val createdOn: String,
    val fileUrl: String,
    val updatedByUserId: Int,
    val isExternalFile: Boolean,
    val cloudStorageTypeId: String? = null
)
