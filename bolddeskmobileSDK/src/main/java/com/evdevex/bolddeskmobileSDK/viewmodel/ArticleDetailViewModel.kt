/*
 * Loads one knowledge base article and sends like or dislike feedback for it, exposing the results
 * to a Compose screen. getArticleView asks KnowledgeBaseBL for the article, parses the reply into
 * articleData and moves articleDetailUIState from loading to loaded. The two feedback methods
 * build a payload map and pass it to updateSatisFactionFeedBack, which raises isApiCallLoading
 * around the call and sets the liked or disliked flag on success. Both paths report failures as
 * one-off uiEvent emissions through handleApiException. The nested factory passes articleId and
 * articleName into the constructor.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.business_logic.KnowledgeBaseBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ArticleViewModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ArticleDetailViewModel(
    private val articleId: Int,
    private val articleName: String
) : ViewModel() {

    /**
     * Starts as loading and only this class sets it. Every outcome of getArticleView ends in the
     * loaded state, carrying articleData, which may still be null.
     */
    var articleDetailUIState by mutableStateOf<ArticleDetailState>(ArticleDetailState.ArticleDetailLoadingState)
        private set

    /**
     * This flow has no replay, so an event emitted while nothing collects is lost. The screen must
     * collect before it starts a load or sends feedback.
     */
    private val _uiEvent = MutableSharedFlow<ArticleDetailEvent>()
    val uiEvent = _uiEvent.asSharedFlow()

    /**
     * Stays null until a successful reply is parsed, and stays null if parsing yields null.
     */
    var articleData : ArticleViewModel? = null

    private val _isApiCallLoading = MutableStateFlow(false)
    val isApiCallLoading: StateFlow<Boolean> = _isApiCallLoading

    private val _isArticleLiked = MutableStateFlow(false)
    val isArticleLiked: StateFlow<Boolean> = _isArticleLiked

    private val _isArticleDisLiked = MutableStateFlow(false)
    val isArticleDisLiked: StateFlow<Boolean> = _isArticleDisLiked

    /**
     * Set true only on a successful reply, before parsing, and never reset here.
     */
    val dataLoaded = mutableStateOf(false)

    /**
     * The load runs in viewModelScope, so it is cancelled when the view model is cleared.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            getArticleView()
        }
    }
    suspend fun getArticleView() {
        try{
            when (val response = KnowledgeBaseBL.getArticleView(
                articleId = articleId,
                articleName = articleName
            )) {
                is APIResponse -> {
                    if (response.isSuccess){
                        dataLoaded.value = true
                        val json = response.data.toString()
                        // The article details sit under a different key when opened from the chat SDK
                        val apiKey = if(BoldDeskSDK.isFromChatSDK) "result" else "kbArticleDetailsResult"
                        articleData = CustomJsonParser.parseJson<ArticleViewModel>(json, apiKey)
                        articleDetailUIState = ArticleDetailState.ArticleDetailLoadedState(articleData)
                    }else {
                        // The error event goes out first. The state then becomes loaded with
                        // whatever articleData already held, which is null on a first load.
                        handleApiException(response)
                        articleDetailUIState = ArticleDetailState.ArticleDetailLoadedState(articleData)
                    }
                }
            }
        } catch (exception: Exception) {
            // As on a failed reply, the state moves to loaded so the loading state ends.
            articleDetailUIState = ArticleDetailState.ArticleDetailLoadedState(articleData)
            // A thrown exception always reports code 500 with an empty message, while a failed
            // reply uses its own status code.
            _uiEvent.emit(
                ArticleDetailEvent.ArticleDetailErrorEvent(
                    "",
                    500,
                    true,
                    exception
                )
            )
        }
    }

    fun updateLikeValueForFeedBack(){
        val actionFeedBackValue: MutableMap<String, Any?> = mutableMapOf()
        // The like payload holds only the vote type: 1 here, against 2 in the dislike path.
        actionFeedBackValue["VoteTypeId"] = 1
        viewModelScope.launch {
            updateSatisFactionFeedBack(true,actionFeedBackValue)
        }
    }

    fun updateDisLikeValueForFeedBack(
        feedBackMessages : List<String>?,
        comments : String?,
        emailAddress : String?,
        canContact: Boolean?
    ){
        val actionFeedBackValue: MutableMap<String, Any?> = mutableMapOf()
        actionFeedBackValue["VoteTypeId"] = 2
        // A null list is sent as an empty list, but null comments, email and contact flag are put
        // into the map as null.
        actionFeedBackValue["FeedbackMessage"] = feedBackMessages ?: emptyList<String>()
        actionFeedBackValue["Comments"] = comments
        actionFeedBackValue["EmailAddress"] = emailAddress
        actionFeedBackValue["CanContact"] = canContact
        viewModelScope.launch {
            updateSatisFactionFeedBack(false,actionFeedBackValue)
        }
    }

   suspend fun updateSatisFactionFeedBack(isLiked: Boolean,payload : Any) {
       try{
           // Raised before the call and cleared in finally, so it drops after success, a failed
           // reply or an exception.
           _isApiCallLoading.value = true
           when (val response = KnowledgeBaseBL.articleSatisFactionFeedBack(articleId,payload)) {
               is APIResponse -> {
                   if (response.isSuccess) {
                       // These flags are only ever set to true, so a like and a dislike can both
                       // show as true after two successful calls.
                       if(isLiked)
                           _isArticleLiked.value = true
                       else
                           _isArticleDisLiked.value = true

                       _uiEvent.emit(
                           ArticleDetailEvent.ArticleDetailSuccessEvent(
                               message = ""
                           )
                       )
                   }else {
                       handleApiException(response)
                   }
               }
           }
       }catch (exception: Exception) {
           _uiEvent.emit(
               ArticleDetailEvent.ArticleDetailErrorEvent(
                   "",
                   500,
                   true,
                   exception
               )
           )
       } finally {
           _isApiCallLoading.value = false
       }
    }

    /**
     * Checks the reply text in order. Text containing "CancellationException" emits nothing. Text
     * containing "SocketTimeoutException" emits "Request Failed" with the status code and skips
     * parsing. Any other text is parsed as ExceptionMessage, falling back to "Request Failed" when
     * parsing gives null.
     */
    suspend fun handleApiException(apiResponse: APIResponse){
       if(apiResponse.data.toString().contains("CancellationException")){
           return
       }
       if(apiResponse.data.toString().contains("SocketTimeoutException")){
           _uiEvent.emit(
               ArticleDetailEvent.ArticleDetailErrorEvent(
                   message = "Request Failed",
                   errorCode = apiResponse.statusCode,
               )
           )
           return
       }
       val json = apiResponse.data.toString()
       val exceptionMessage = CustomJsonParser.parseJson<ExceptionMessage>(json)
       _uiEvent.emit(
           ArticleDetailEvent.ArticleDetailErrorEvent(
               exceptionMessage?.getErrorMessage() ?: "Request Failed",
               apiResponse.statusCode,
           )
       )
    }
    /**
     * Needed because the view model takes constructor arguments. It accepts ArticleDetailViewModel
     * or any of its supertypes, and throws for any other class.
     */
    class ArticleDetailViewModelFactory(
        private val articleId: Int,
        private val articleName: String
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(ArticleDetailViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return ArticleDetailViewModel(articleId, articleName) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
