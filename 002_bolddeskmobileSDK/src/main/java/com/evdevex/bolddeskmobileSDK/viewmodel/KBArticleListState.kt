/*
 * Models the KB article list as loading or loaded, so an exhaustive when covers both.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.ArticleListModel

sealed interface KBArticleListState {

    /**
     * Holds fetched articles; both flags default to false when only articleItem is given.
     */
    data class KBArticleListLoadedState(
        val articleItem: ArticleListModel,
        val isLoadingMore: Boolean = false,
        val isLastPageReached: Boolean = false
    ) :
        KBArticleListState

    /**
     * Singleton carrying no article data.
     */
    object KBArticleListLoadingState : KBArticleListState
}
