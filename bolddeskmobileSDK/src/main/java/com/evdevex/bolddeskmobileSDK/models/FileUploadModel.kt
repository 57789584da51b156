package com.evdevex.bolddeskmobileSDK.models

/**
 * A file picked for upload: display name, extension, formatted size, size in bytes, MIME type and
 * the file's bytes (sent as a multipart "File" part), and its upload progress from 0 to 1.
 */
data class FileUploadModel(
    val name: String,
    val type: String,
    val size: String,
    val orginalSize: Long = 0L,
    val mimeType: String? = null,
    val fileBytes: ByteArray? = null,
    var uploadingValue: Float = 0f
)
