/*
 * Closed set of article detail states: loading, or loaded with article data that may be null.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.ArticleViewModel

sealed interface ArticleDetailState {
    data class ArticleDetailLoadedState(val articleData: ArticleViewModel?) : ArticleDetailState
    object ArticleDetailLoadingState : ArticleDetailState
}
