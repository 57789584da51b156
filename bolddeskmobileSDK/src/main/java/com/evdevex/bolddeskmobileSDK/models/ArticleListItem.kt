/*
 * Describes one article-list entry, either an article or a section as isSection marks, with its
 * category, section, status and timestamps held as unparsed strings.
 */
package com.evdevex.bolddeskmobileSDK.models

data class ArticleListItem(
    val id: Int? = null,
    val name: String? = null,
    val slugTitle: String? = null,
    val position: Int? = null,
    val isSection: Boolean? = null,
    val category: CategoryInfo? = null,
    val section: SectionInfo? = null,
    val createdOn: String? = null,
    val lastModifiedOn: String? = null,
    val publishedOn: String? = null,
    val articleStatusIndicator: ArticleStatusIndicator? = null,
    val isReplicated: Boolean? = null,
    val replicatedCategory: Any? = null,
    val replicatedSection: Any? = null
)
