/*
 * Holds one article search hit, with separate rank scores for title and description matches.
 */
package com.evdevex.bolddeskmobileSDK.models

data class ArticleSearchListModel(
    val id: Int? = null,
    val title: String? = null,
    val description: String? = null,
    val slugtitle: String? = null,
    val titleRank: Double?  = null,
    val descriptionRank: Double?  = null
)
