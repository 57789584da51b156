/*
 * Serializable holder for knowledge base settings: an enabled flag, category ids with their
 * details, and a visibility option id.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class KnowledgeBase(
    val isKBEnabled: Boolean,
    val categoryIds: List<Int>,
    val categoryDetails: List<CategoryModel>,
    val visiblityOptionId: Int
)
