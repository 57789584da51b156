/*
 * Runs a knowledge-base article search screen. Text changes and category picks feed one search
 * coroutine, whose outcome is published as a state flow, while failures go out as one-off events
 * on a shared flow. Before starting new work, updateQuery cancels the job held in fetchResult, so
 * only the latest search writes the state. getCategoryCollections loads the category dropdown on
 * the IO dispatcher and also takes over fetchResult, cancelling any pending search. Both fetch
 * paths send unsuccessful API responses through handleApiException, which turns them into error
 * events.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.KnowledgeBaseBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ArticleCategoryModel
import com.evdevex.bolddeskmobileSDK.models.ArticleSearchListModel
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KBArticleSearchViewModel : ViewModel() {
    /**
     * Starts in the initial state; an empty query returns it there, and a search moves it through
     * loading to loaded.
     */
    private val _kbArticleSearchUIState =
        MutableStateFlow<ArticleSearchState>(ArticleSearchState.KBArticleSearchInitialState)
    val kbArticleSearchUIState: StateFlow<ArticleSearchState> = _kbArticleSearchUIState
    /**
     * With default settings there is no replay, so an error event reaches only collectors active
     * when it is emitted.
     */
    private val _uiEvent = MutableSharedFlow<ArticleSearchEvent>()
    val uiEvent: SharedFlow<ArticleSearchEvent> = _uiEvent.asSharedFlow()

    private val _searchQuery = MutableStateFlow(TextFieldValue(""))
    val searchQuery: StateFlow<TextFieldValue> = _searchQuery

    var articleListItem:List<ArticleSearchListModel> = listOf()
    /**
     * Holds whichever job is in flight, a search or a category load; cancelling it is how a newer
     * request replaces an older one.
     */
    private var fetchResult: Job? = null
    var dropDownItems: List<DropdownItemModel> = listOf()

    var enableLoadMore:Boolean = false

    private val _selectedCategoryOption = MutableStateFlow<DropdownItemModel?>(null)
    val selectedCategoryOption: StateFlow<DropdownItemModel?> = _selectedCategoryOption

    fun updateQuery(query: TextFieldValue) {
       // Cancelling first keeps a slower earlier search from overwriting the results for the new
       // text.
       fetchResult?.cancel()
        _searchQuery.value = query
        // A blank query makes no network call; typing "a" and then deleting it simply restores the
        // initial state.
        if(_searchQuery.value.text.isNotEmpty()) {
            getArticleSearchList()
        }
        else{
            _kbArticleSearchUIState.value = ArticleSearchState.KBArticleSearchInitialState
        }
    }
    fun getArticleSearchList(){

            // This launch does not cancel an earlier job itself, because updateQuery does that
            // before calling here.
            fetchResult = viewModelScope.launch{
                try {
                    _kbArticleSearchUIState.value = ArticleSearchState.KBArticleSearchLoadingState
                    // The query text and category id (null when no category is chosen) are read
                    // inside the coroutine, so they are the values current when it runs.
                    val apiResponse = KnowledgeBaseBL.searchArticle(
                        searchText = _searchQuery.value.text,
                        categoryId = _selectedCategoryOption.value?.id
                    )
                    if (apiResponse.isSuccess) {
                        // A null parse result becomes an empty list, so the loaded state always
                        // carries a list.
                        articleListItem = CustomJsonParser.parseJson<List<ArticleSearchListModel>>(apiResponse.data.toString()) ?: listOf()
                        _kbArticleSearchUIState.value =
                            ArticleSearchState.KBArticleSearchLoadedState(articleListItem)

                    } else {
                        handleApiException(apiResponse)
                    }
                }
                catch(e:Exception){
                    // Any thrown exception, including a parse failure, is reported with a fixed
                    // 500 code and an empty message, flagged as a catch error.
                    _uiEvent.emit(
                        ArticleSearchEvent.KBArticleSearchErrorEvent(
                            message = "", errorCode = 500,
                            isCatchError = true, exception = e
                        )
                    )
                }
                // A failed search shows no results instead of staying on the loading state; a
                // cancelled one leaves the state to the newer query.
                if (isActive && _kbArticleSearchUIState.value is ArticleSearchState.KBArticleSearchLoadingState)
                    _kbArticleSearchUIState.value = ArticleSearchState.KBArticleSearchLoadedState(emptyList())
            }
    }

    fun updateCategoryOption(option: DropdownItemModel?){
        _selectedCategoryOption.value = option
        // Clearing the query cancels the running search and returns to the initial state rather
        // than searching again straight away.
        updateQuery(TextFieldValue("")) //reset the query
    }

    suspend fun getCategoryCollections(searchText: String = ""): List<DropdownItemModel> {
      fetchResult?.cancel()
      // A search cancelled here has no newer query to take over its loading state.
      if (_kbArticleSearchUIState.value is ArticleSearchState.KBArticleSearchLoadingState)
          _kbArticleSearchUIState.value = ArticleSearchState.KBArticleSearchLoadedState(emptyList())
          // The job is stored in fetchResult so that a later updateQuery also cancels this
          // category load.
          return withContext(Dispatchers.IO) {
              try {
                  fetchResult = this.coroutineContext.job
                  val apiResponse = KnowledgeBaseBL.getCategoryCollections(searchText = searchText)
                  if (apiResponse.isSuccess) {
                      // Cleared before parsing so that a parse failure leaves an empty list
                      // instead of the previous categories.
                      dropDownItems = emptyList()
                      val dataClass = CustomJsonParser.parseJson<ArticleCategoryModel>(
                          jsonString = apiResponse.data.toString()
                      )
                      // Each category keeps only its id and name for the dropdown.
                      dropDownItems =
                          (dataClass?.categorylist ?: emptyList()).map { article ->
                              DropdownItemModel(
                                  id = article.id,
                                  name = article.name
                              )
                          }
                      dropDownItems
                  } else {
                      handleApiException(apiResponse)
                      // The error event has already been emitted, and the caller gets an empty
                      // dropdown.
                      emptyList()
                  }
              } catch (e: Exception) {
                  _uiEvent.emit(
                      ArticleSearchEvent.KBArticleSearchErrorEvent(
                          message = "", errorCode = 500,
                          isCatchError = true, exception = e
                      )
                  )
                  emptyList()
              }
          }
    }

    /**
     * Classifies the failure by searching the response data's text for exception names.
     */
    suspend fun handleApiException(apiResponse: APIResponse) {
        val errorMessage =
            if (apiResponse.data.toString().contains("CancellationException")) {
                // A cancelled request produces no event at all.
                null
            } else if (apiResponse.data.toString().contains("SocketTimeoutException")) {
                "Request Failed"
            } else {
                val exceptionMessage = CustomJsonParser.parseJson<ExceptionMessage>(
                    jsonString = apiResponse.data.toString()
                )
                // Uses the server's parsed message when the body parses; otherwise it falls back
                // to the generic text.
                if (exceptionMessage != null) exceptionMessage.getErrorMessage()
                else "Request Failed"
            }
        errorMessage?.let {
            // Carries the response's own status code, unlike the catch paths, which always use
            // 500.
            _uiEvent.emit(
                ArticleSearchEvent.KBArticleSearchErrorEvent(
                    message = errorMessage,
                    errorCode = apiResponse.statusCode
                )
            )
        }
    }

}
