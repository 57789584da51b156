package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.KBCategoryModel
import com.evdevex.bolddeskmobileSDK.models.PopularArticleModel

/**
 * Represents the various states of the Knowledge Base system.
 *
 * This sealed interface encapsulates the different possible states such as
 * loading and loaded states for the Knowledge Base system.
 */
sealed interface KnowledgeBaseState {

    /**
     * Represents the loading state for a list of categories.
     *
     * This state is used to indicate to the user interface that loading a Category list
     * is currently in progress. Typically, it can be used to show a loading spinner
     * or any loading indicator.
     *
     * Once the asynchronous operation to fetch categories completes, the state can transition
     * to a loaded state (e.g., [KBCategoryListLoadedState]).
     *
     * @see KnowledgeBaseState
     * @see KBCategoryListLoadedState
     */
    object KnowledgeBaseLoadingState : KnowledgeBaseState

    /**
     * Represents the loaded state for a Category list.
     *
     * This state is used when the Category list data has been successfully loaded.
     * It encapsulates the categories and popular articles received from the server.
     *
     * Implementation of this class should be done within the context of the broader state management
     * strategy using the sealed interface [KnowledgeBaseState].
     *
     * @property categoryItem The model containing the fetched category details.
     * @property popularArticles The model containing the fetched popular article details.
     * @constructor Creates an instance of [KBCategoryListLoadedState] with the provided category items.
     */
    data class KBCategoryListLoadedState(
        val categoryItem: KBCategoryModel,
        val popularArticles: PopularArticleModel
    ) : KnowledgeBaseState
}
