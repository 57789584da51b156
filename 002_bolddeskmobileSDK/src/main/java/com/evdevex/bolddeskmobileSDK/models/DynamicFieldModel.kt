/*
 * Immutable dynamic field definition with visibility and edit flags, sort order, id and name.
 */
package com.evdevex.bolddeskmobileSDK.models

data class  DynamicFieldModel(
    val isReadOnly: Boolean,
    val isPrivate: Boolean,
    val sortOrder: Int,
    val isSystemDefault: Boolean,
    val id: Int,
    val name:String)
