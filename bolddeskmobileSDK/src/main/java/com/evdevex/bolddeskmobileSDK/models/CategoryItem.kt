/*
 * Describes one category with its display details, article count and owning group; all eleven
 * properties are nullable, and createdOn stays an unparsed string.
 */
package com.evdevex.bolddeskmobileSDK.models

data class CategoryItem(
    val id: Int? = null,
    val name: String? = null,
    val description: String? = null,
    val position: Int? = null,
    val icon: String? = null,
    val articleCount: Int? = null,
    val createdOn: String? = null,
    val groupId: Int? = null,
    val groupName: String? = null,
    val groupSlugTitle: String? = null,
    val groupPosition: Int? = null
)
