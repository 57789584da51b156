package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Empty temp file in the cache folder (shared through the FileProvider) for the camera to write.
fun createImageFile(context: Context): File {
    val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
    return File.createTempFile("JPEG_${timeStamp}_", ".jpg", context.cacheDir)
}

// Display name of a content URI, or the last path segment of any other URI.
fun getFileName(context: Context, uri: Uri): String? {
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
    }
    return uri.lastPathSegment
}

// Size in bytes; 0 when it can't be told.
fun getFileSize(context: Context, uri: Uri): Long {
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getLong(0)
        }
    }
    return if (uri.scheme == ContentResolver.SCHEME_FILE) uri.path?.let { File(it).length() } ?: 0L else 0L
}

// "image/png" -> "png"; null when the type is unknown.
fun mimeTypeToExtension(mimeType: String?): String? =
    mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) ?: it.substringAfter('/', "").ifEmpty { null } }

// 512 -> "512 B", 2048 -> "2 KB", 20971520 -> "20 MB".
fun formatFileSize(size: Long): String {
    val units = listOf("B", "KB", "MB", "GB")
    var value = size.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    val text = if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.1f", value)
    return "$text ${units[unit]}"
}

fun formatFileSize(size: Int): String = formatFileSize(size.toLong())
