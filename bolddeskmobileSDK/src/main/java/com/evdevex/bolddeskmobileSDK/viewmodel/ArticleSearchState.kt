/*
 * Closed set of article search states: initial before any result, loading, or loaded with a list
 * of search results, which may be empty.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.ArticleSearchListModel

sealed interface ArticleSearchState {
    data class KBArticleSearchLoadedState(val articleListItem: List<ArticleSearchListModel>) : ArticleSearchState
    object KBArticleSearchLoadingState : ArticleSearchState
    object KBArticleSearchInitialState : ArticleSearchState
}
