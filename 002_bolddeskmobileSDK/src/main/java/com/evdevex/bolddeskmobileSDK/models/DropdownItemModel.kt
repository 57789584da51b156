/*
 * Dropdown entry whose only mutable field, isSelected, starts false; subtitle defaults empty.
 */
package com.evdevex.bolddeskmobileSDK.models

data class DropdownItemModel(
    val id: Int,
    val name: String,
    val subtitle: String = "",
    var isSelected: Boolean = false
)
