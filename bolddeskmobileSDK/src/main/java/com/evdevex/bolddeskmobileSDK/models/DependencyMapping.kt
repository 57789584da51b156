package com.evdevex.bolddeskmobileSDK.models

/**
 * One parent option id maps to any number of child option ids.
 */
data class DependencyMapping(
    val parentFieldOptionId: Int,    // The parent field option ID
    val childFieldOptionId: List<Int> // List of child field option IDs
)
