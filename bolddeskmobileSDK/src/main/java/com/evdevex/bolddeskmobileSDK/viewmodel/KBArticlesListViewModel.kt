/*
 * Loads a paged list of knowledge-base articles for one category or section and exposes it to
 * Compose as observable state plus one-shot error events. getArticleList drives all loading: an
 * initial load resets paging and shows the loading state, while later loads append the next page
 * to the list already shown. A busy flag and a last-page flag, shared by onEvent and
 * getArticleList, keep more than one request from starting at a time and stop paging once an empty
 * page arrives. Failures become error events through handleApiException or the catch block, and
 * the nested factory builds the view model from its category id and section flag.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.KnowledgeBaseBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ArticleListModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class KBArticlesListViewModel(
    private val categoryId: Int,
    private val isFromSection: Boolean
) : ViewModel() {

    /**
     * Starts as the loading state and is replaced by a loaded state that holds every page fetched
     * so far.
     */
    var kbArticleListUIState: KBArticleListState by mutableStateOf(KBArticleListState.KBArticleListLoadingState)
        private set
    /**
     * No replay is configured, so an event emitted while nothing collects is not delivered later.
     */
    private val _uiEvent = MutableSharedFlow<KBArticleListEvent>()
    val uiEvent = _uiEvent.asSharedFlow()
    var articleListItem: ArticleListModel?=null
    /**
     * One-based number of the page the next request asks for.
     */
    var currentPage = 1
    private var isCurrentlyLoading = false
    private var isLastPageReached = false
    var enableLoadMore = true
    /**
     * Becomes true after the first successful response and is not reset by this class.
     */
    val hasLoaded = mutableStateOf(false)

    fun onEvent(event: KBArticleListEvent) {
        when (event) {
            is KBArticleListEvent.LoadMoreArticles -> {
                // Repeats the guards in getArticleList so a scroll trigger after the end starts no
                // request.
                if (!isCurrentlyLoading && !isLastPageReached) {
                    getArticleList(isInitialLoad = false)
                }
            }

            else -> Unit
        }
    }

    fun getArticleList(isInitialLoad: Boolean) {
        if (isCurrentlyLoading) return
        // Past the last page no request is made, but a load-more indicator still showing is
        // cleared so it does not spin forever.
        if (!isInitialLoad && isLastPageReached) {
            val currentState = kbArticleListUIState
            if (currentState is KBArticleListState.KBArticleListLoadedState && currentState.isLoadingMore) {
                kbArticleListUIState = currentState.copy(isLoadingMore = false)
            }
            return
        }
        // Set before the coroutine starts, so a second call made before this request finishes
        // returns at the first guard.
        isCurrentlyLoading = true
        if (isInitialLoad) {
            currentPage = 1
            isLastPageReached = false
            kbArticleListUIState = KBArticleListState.KBArticleListLoadingState
        } else {
            val currentState = kbArticleListUIState
            if (currentState is KBArticleListState.KBArticleListLoadedState) {
                // Keeps the current list on screen and only turns on the load-more indicator.
                kbArticleListUIState = currentState.copy(isLoadingMore = true)
            }
        }
        viewModelScope.launch {
            try {
                val response =
                    KnowledgeBaseBL.getArticlesList(categoryId, isFromSection,currentPage)
                if (response.isSuccess) {
                    hasLoaded.value=true
                    val newArticleData = CustomJsonParser.parseJson<ArticleListModel>(response.data.toString())
                    val newList = newArticleData?.articleList ?: emptyList()
                    // Only an empty page ends paging; a short page such as 4 items leaves the next
                    // load allowed.
                    if (newList.isEmpty())
                        isLastPageReached = true

                    // For example, 7 new items set this to false and 10 or more set it to true.
                    enableLoadMore = newList.size >= 10
                    val currentLoadedState =
                        kbArticleListUIState as? KBArticleListState.KBArticleListLoadedState
                    // An initial load discards any earlier list, so a refresh replaces the list
                    // instead of duplicating it.
                    val existingList = if (isInitialLoad) {
                        emptyList()
                    } else {
                        currentLoadedState?.articleItem?.articleList ?: emptyList()
                    }
                    val combinedList = existingList + newList
                    // Keeps the other fields of the model already shown, falls back to the freshly
                    // parsed model, and builds a bare model only if neither exists.
                    val updatedData = currentLoadedState?.articleItem?.copy(
                        articleList = combinedList
                    ) ?: newArticleData?.copy(
                        articleList = combinedList
                    ) ?: ArticleListModel(articleList = combinedList)

                    kbArticleListUIState = KBArticleListState.KBArticleListLoadedState(
                        articleItem = updatedData,
                        isLoadingMore = false,
                        isLastPageReached = isLastPageReached
                    )
                    // For example, page 1 returning 10 items moves currentPage to 2; an empty page
                    // leaves it unchanged.
                    if (!isLastPageReached && newList.isNotEmpty())
                        currentPage++
                } else {
                    if (isInitialLoad)
                        handleApiException(response)
                    else {
                        // A failed load-more clears its indicator before the error event is sent.
                        val currentState = kbArticleListUIState
                        if (currentState is KBArticleListState.KBArticleListLoadedState) {
                            kbArticleListUIState = currentState.copy(isLoadingMore = false)
                        }
                        handleApiException(response)
                    }
                }
            } catch (e: Exception) {
                if (isInitialLoad) {
                    // Thrown exceptions are reported with an empty message and status 500.
                    _uiEvent.emit(KBArticleListEvent.KBArticleListErrorEvent("", 500, true, e))
                } else {
                    val currentState = kbArticleListUIState
                    if (currentState is KBArticleListState.KBArticleListLoadedState) {
                        kbArticleListUIState = currentState.copy(isLoadingMore = false)
                        // On a load-more failure the event is sent only if the list is in its
                        // loaded state.
                        _uiEvent.emit(KBArticleListEvent.KBArticleListErrorEvent("", 500, true, e))
                    }
                }
            } finally {
               // Clears the busy flag whatever the outcome, so the next scroll or refresh can
               // start a request.
               isCurrentlyLoading = false
               // A failed first load shows an empty list instead of staying on the loading state.
               if (kbArticleListUIState is KBArticleListState.KBArticleListLoadingState) kbArticleListUIState = KBArticleListState.KBArticleListLoadedState(ArticleListModel(articleList = emptyList()))
            }
        }
    }

    suspend fun handleApiException(response: APIResponse) {
        // Cancellation text yields no message and so no event; a timeout yields a generic message;
        // anything else is parsed for a server message.
        val errorMsg = if (response.data.toString().contains("CancellationException"))
            null
        else if (response.data.toString().contains("SocketTimeoutException"))
            "Request Failed"
        else
            (CustomJsonParser.parseJson<ExceptionMessage>(response.data.toString()))?.getErrorMessage()
                ?: "Request Failed"

        errorMsg?.let { errorMessage ->
            _uiEvent.emit(
                KBArticleListEvent.KBArticleListErrorEvent(
                    errorMessage,
                    response.statusCode
                )
            )
        }
    }


    class KbArticlesViewModelFactory(
        private val categoryId: Int,
        private val isFromSection: Boolean
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds this view model only for a matching or superclass request and throws for any
            // other class.
            if (modelClass.isAssignableFrom(KBArticlesListViewModel::class.java)) {
                return KBArticlesListViewModel(categoryId, isFromSection) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
