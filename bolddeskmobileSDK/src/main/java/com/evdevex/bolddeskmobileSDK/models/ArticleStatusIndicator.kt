/*
 * Gives an article's status by id and name; of its three fields, only expiryDate may be null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class ArticleStatusIndicator(
    val id: Int,
    val name: String,
    val expiryDate: String?
)
