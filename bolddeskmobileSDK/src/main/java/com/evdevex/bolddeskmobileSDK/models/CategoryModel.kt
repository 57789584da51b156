/*
 * Serializable id-and-name pair for a category, handled through kotlinx.serialization.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class CategoryModel(
    val id: Int,
    val name: String
)
