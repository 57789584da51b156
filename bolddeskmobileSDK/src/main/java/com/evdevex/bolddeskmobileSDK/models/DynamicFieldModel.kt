package com.evdevex.bolddeskmobileSDK.models

/**
 * Data class to hold the dynamic field information
 */
data class DynamicFieldModel(
    val isReadOnly: Boolean,
    val isPrivate: Boolean,
    val sortOrder: Int,
    val isSystemDefault: Boolean,
    val id: Int,
    val name: String
)
