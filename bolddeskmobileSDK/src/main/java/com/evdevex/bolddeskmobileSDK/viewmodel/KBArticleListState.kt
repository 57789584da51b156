package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.ArticleListModel

/**
 * Loading is a singleton object, so every loading emission is the same instance. Both loaded flags
 * default to false, so KBArticleListLoadedState(articleItem) alone means no further page is
 * loading and more pages may remain. Data class equality compares the model and both flags.
 */
sealed interface KBArticleListState {

    /**
     * Represents the loading state for a list of articles.
     *
     * This state is used to indicate to the user interface that loading an article list
     * is currently in progress. Typically, it can be used to show a loading spinner
     * or any loading indicator.
     *
     * Once the asynchronous operation to fetch articles completes, the state can transition
     * to a loaded state (e.g., [KBArticleListLoadedState]).
     *
     * @see KBArticleListState
     * @see KBArticleListLoadedState
     */
    object KBArticleListLoadingState : KBArticleListState

    /**
     * Represents the loaded state for an article list.
     *
     * This state is used when the article list data has been successfully loaded.
     * It encapsulates the actual article list received from the server.
     *
     * Implementation of this class should be done within the context of the broader state management
     * strategy using the sealed interface [KBArticleListState].
     *
     * @property articleItem The model containing the fetched article details.
     * @property isLoadingMore Flag to indicate if more articles are being loaded.
     * @property isLastPageReached Flag to indicate if the end of the list is reached.
     * @constructor Creates an instance of [KBArticleListLoadedState] with the provided article item.
     */
    data class KBArticleListLoadedState(
        val articleItem: ArticleListModel,
        val isLoadingMore: Boolean = false,
        val isLastPageReached: Boolean = false
    ) : KBArticleListState
}
