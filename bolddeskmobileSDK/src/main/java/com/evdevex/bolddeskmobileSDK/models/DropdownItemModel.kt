/*
 * One dropdown entry: subtitle defaults to empty yet may be null, and selection is mutable.
 */
package com.evdevex.bolddeskmobileSDK.models

data class DropdownItemModel(
        val id: Int, val name: String, val subtitle: String? = "",
        var isSelected: Boolean = false
)
