package com.evdevex.bolddeskmobileSDK.models

/**
 * This class is used to hold the general settings data used in chat module
 * @property allowedFileExtensions Allowed file extensions
 * @property includePoweredBy Include powered by
 * @property uploadFileSize Upload file size
 * @property isMultiLanguageEnabled Is multi language enabled
 * @property languageCode Language code
 */
data class GeneralSettingsForChat(
    val allowedFileExtensions: String? = null,
    val includePoweredBy: Boolean? = false,
    val uploadFileSize: Long? = null,
    val isMultiLanguageEnabled: Boolean? = false,
    val languageCode: String? = null,
)
