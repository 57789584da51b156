/*
 * Fetches the knowledge base category list and popular articles through KnowledgeBaseBL, parses
 * each success payload with Gson, and publishes the result to Compose through kbUIState.
 * loadInitialData drives the flow: it shows the loading state, runs both fetches one after the
 * other, then reads the categoryItem and popularArticleItem fields those fetches fill. Errors are
 * caught inside the fetch methods and become KnowledgeBaseErrorEvent values on uiEvent, with
 * handleApiException turning unsuccessful responses into messages.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evdevex.bolddeskmobileSDK.business_logic.KnowledgeBaseBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.KBCategoryModel
import com.evdevex.bolddeskmobileSDK.models.PopularArticleModel
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class KnowledgeBaseViewModel : ViewModel() {

    /**
     * Compose-observed screen state; starts as loading and only this class can replace it.
     */
    var kbUIState: KnowledgeBaseState by mutableStateOf(KnowledgeBaseState.KnowledgeBaseLoadingState)
        private set

    /**
     * Created with no replay or buffer, so an event emitted while nothing collects is dropped, and
     * emit suspends until active collectors take it.
     */
    private val _uiEvent = MutableSharedFlow<KnowledgeBaseEvent>()

    val uiEvent = _uiEvent.asSharedFlow()

    /**
     * Public MutableState, writable from outside; loadInitialData sets it after every load.
     */
    var hasDetailsLoaded = mutableStateOf(false)

    fun loadInitialData() {
        viewModelScope.launch {
            kbUIState =
                KnowledgeBaseState.KnowledgeBaseLoadingState
            val asyncTasks = mutableListOf<Deferred<Any>>()
            // Categories and popular articles are fetched one after the other in a single task
            asyncTasks.add(
                viewModelScope.async {
                    getKbCategoryList()
                    getPopularArticleList()
                }
            )
            // Both fetch methods catch Exception themselves, so this mostly just waits until the
            // two fields are filled.
            asyncTasks.awaitAll()
            // Set only when both lists are at hand, so the screen's guard retries after a failure.
            hasDetailsLoaded.value = categoryItem != null && popularArticleItem != null
            // Missing models fall back to empty default instances, so the loaded state is set even
            // after failures; e.g. categories fail and articles parse: hasDetailsLoaded is false
            // and the state holds KBCategoryModel() plus the parsed articles.
            val catModel: KBCategoryModel = categoryItem ?: KBCategoryModel()
            val arModel = popularArticleItem ?: PopularArticleModel()
          kbUIState = KnowledgeBaseState.KBCategoryListLoadedState(catModel,arModel)
        }
    }
    /**
     * Not cleared at the start of a load, so a non-success response keeps the value from an
     * earlier call.
     */
    var categoryItem : KBCategoryModel ?= null

    suspend fun getKbCategoryList(){
        try {
            val apiMessage = KnowledgeBaseBL.getKBCategoryList()
           if (apiMessage.isSuccess){

               // A parse failure is logged, clears the previous value and emits an error
               // event.
               categoryItem = try {
                   // data becomes text through string interpolation; a null data gives the text
                   // null, which Gson parses to a null model with no event.
                   Gson().fromJson<KBCategoryModel>("${apiMessage.data}", KbCategoryListTypeToken2().type)
               } catch (e: JsonSyntaxException) {
                   println("Error parsing JSON: ${e.message}")
                   _uiEvent.emit(KnowledgeBaseEvent.KnowledgeBaseErrorEvent("", 500, isCatchError = true, exception = e))
                   null
               } catch (e: Exception) {
                   println("Unexpected error: ${e.message}")
                   _uiEvent.emit(KnowledgeBaseEvent.KnowledgeBaseErrorEvent("", 500, isCatchError = true, exception = e))
                   null
               }

           }else{
            handleApiException(apiMessage)
           }
        } catch (e: Exception) {
            _uiEvent.emit(
                KnowledgeBaseEvent.KnowledgeBaseErrorEvent(
                    "",
                    500,
                    isCatchError = true,
                    exception = e,
                )
            )
        }

    }
    /**
     * Filled by getPopularArticleList under the same rules as categoryItem.
     */
    var popularArticleItem : PopularArticleModel ?= null
    suspend fun getPopularArticleList(){
        try {
        val apiMessage = KnowledgeBaseBL.getPopularArticleList()
        if (apiMessage.isSuccess){
           popularArticleItem = try {
               Gson().fromJson<PopularArticleModel>("${apiMessage.data}", PopularArticleListTypeToken2().type)
           } catch (e: JsonSyntaxException) {
               println("Error parsing JSON: ${e.message}")
               _uiEvent.emit(KnowledgeBaseEvent.KnowledgeBaseErrorEvent("", 500, isCatchError = true, exception = e))
               null
           } catch (e: Exception) {
               println("Unexpected error: ${e.message}")
               _uiEvent.emit(KnowledgeBaseEvent.KnowledgeBaseErrorEvent("", 500, isCatchError = true, exception = e))
               null
           }
        }else{
            handleApiException(apiMessage)
        }
        } catch (e: Exception) {
            _uiEvent.emit(
                KnowledgeBaseEvent.KnowledgeBaseErrorEvent(
                    "",
                    500,
                    isCatchError = true,
                    exception = e,
                )
            )
        }
    }

   /**
    * Classifies the failure by substrings of the payload text: cancellations emit nothing, a
    * socket timeout emits Request Failed with the response status code, and anything else is
    * parsed as an ExceptionMessage for its text.
    */
   suspend fun handleApiException(apiResponse: APIResponse) {
        val messageType = "${apiResponse.data}"
        val isCancelled = messageType.contains("CancellationException")
        if (!isCancelled) {
            if (messageType.contains("SocketTimeoutException")) {
                _uiEvent.emit(
                    KnowledgeBaseEvent.KnowledgeBaseErrorEvent(
                        "Request Failed",
                        apiResponse.statusCode
                    )
                )

            } else {
                // If the payload is not a readable ExceptionMessage, the result is null and the
                // event falls back to Request Failed.
                val exceptionMessage = try {
                    Gson().fromJson<ExceptionMessage>("${apiResponse.data}", ExceptionMessageTypeToken2().type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    KnowledgeBaseEvent.KnowledgeBaseErrorEvent(
                        exceptionMessage?.getErrorMessage() ?: "Request Failed",
                        apiResponse.statusCode,
                    )
                )
            }
        }
    }

}
