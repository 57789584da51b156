/*
 * Runs a ticket search screen. Each query change cancels any running search and starts a new
 * first-page request, and scrolling appends later pages. Results go from TicketBL through
 * CustomJsonParser into searchItems, then out as TicketSearchState values on uiState. Failures go
 * out as one-off TicketSearchEvent values on uiEvent. The first-page path (updateQuery, onRefresh,
 * searchTickets) and the paging path (onLoadMore, getTickets) share currentPage, makingRequest and
 * screenState.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TicketSearchViewModel : ViewModel() {
    private val _uiState = MutableStateFlow<TicketSearchState>(TicketSearchState.TicketSearchInitialState)
    val uiState: StateFlow<TicketSearchState> = _uiState

    /**
     * With no replay, an event emitted while nothing collects uiEvent is dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketSearchEvent>()
    val uiEvent: SharedFlow<TicketSearchEvent> = _uiEvent.asSharedFlow()

    private val _searchQuery = MutableStateFlow(TextFieldValue(""))
    val searchQuery: StateFlow<TextFieldValue> = _searchQuery

    val ticketBl = TicketBL()

    private val _screenState = MutableStateFlow(TicketListScreenState())
    val screenState: StateFlow<TicketListScreenState> = _screenState

    var searchItems: MutableState<List<TicketListModel>> = mutableStateOf<List<TicketListModel>>(emptyList())
    /**
     * Holds only the latest search job, so updateQuery can cancel it and onRefresh can watch it
     * finish.
     */
    private var fetchResult: Job? = null

    var isRefreshing: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Stops onLoadMore from starting a second page fetch while one is pending.
     */
    private var makingRequest = false
    /**
     * Reset to 1 for each new or refreshed search; onLoadMore raises it before fetching the next
     * page.
     */
    private var currentPage = 1
    var enableLoadMore = true

    fun updateQuery(query: TextFieldValue) {
        // The old job is cancelled before the query changes, so a slower earlier search cannot
        // publish results for text that is no longer shown.
        fetchResult?.cancel()
        _searchQuery.value = query
        enableLoadMore = true
        // Empty text goes back to the initial state without making any request.
        if (_searchQuery.value.text.isNotEmpty()) {
            currentPage = 1
            _screenState.value = TicketListScreenState()
            searchTickets()
        } else {
            _uiState.value = TicketSearchState.TicketSearchInitialState
        }
    }


    fun searchTickets() {
        fetchResult = viewModelScope.launch {
            try {
                _uiState.value = TicketSearchState.TicketSearchLoadingState

                val queryData = _searchQuery.value.text
                val response = ticketBl.getSearchedTickets(queryData)

                // Both checks must pass; a successful result with any status other than 200 is
                // handled as a failure.
                if (response.isSuccess && response.statusCode == 200) {

                    val datas = CustomJsonParser.parseJson<List<TicketListModel>>(response.data.toString(), "searchResult")
                    searchItems.value = datas ?: emptyList()
                    // Example: a first page of 25 items keeps load-more enabled, while a first
                    // page of 24 disables it.
                    enableLoadMore = currentPage != 1 || searchItems.value.size >= 25
                    _uiState.value = TicketSearchState.TicketSearchLoadedState(searchItems.value, _screenState.value)

                } else {

                    val exception = response.data.toString()
                    // A cancellation reported inside the response body ends the job without
                    // sending an event or changing state.
                    if(exception.contains("CancellationException"))
                        return@launch

                    if (exception.contains("SocketTimeoutException")) {
                        _uiEvent.emit(TicketSearchEvent.TicketSearchErrorEvent("Request Failed", response.statusCode))

                    } else {
                        // Any other failure body is read as an ExceptionMessage, and a missing
                        // message falls back to "Request Failed".
                        val exc = CustomJsonParser.parseJson<ExceptionMessage>(exception)
                        val exceptionMessage = exc?.message ?: "Request Failed"
                        _uiEvent.emit(TicketSearchEvent.TicketSearchErrorEvent(exceptionMessage, response.statusCode))
                    }

                    // Every reported failure clears the visible list and resets the screen state.
                    _uiState.value = TicketSearchState.TicketSearchLoadedState(emptyList(), TicketListScreenState())

                }

            } catch(_: CancellationException) {
                 // Job was cancelled; nothing to report
            } catch (e: Exception) {
                // Exceptions thrown during the request are reported with status 500 and the
                // exception itself attached.
                _uiEvent.emit(TicketSearchEvent.TicketSearchErrorEvent(e.toString(), 500, true, e))
                _uiState.value = TicketSearchState.TicketSearchLoadedState(emptyList(), TicketListScreenState())
            }
        }
    }

    fun onRefresh(){
        currentPage = 1
        isRefreshing.value = true
        _screenState.value = TicketListScreenState()
        searchTickets()
        // The callback also runs if the job is cancelled or has already finished, so the refresh
        // flag is always cleared.
        fetchResult?.invokeOnCompletion { isRefreshing.value = false }
    }

     /**
      * Fetches the page that onLoadMore has just set in currentPage. Cancellation is rethrown so
      * the calling coroutine still stops.
      */
     suspend fun getTickets(): APIResponse? {
        val queryData = _searchQuery.value.text
        return try {
            ticketBl.getSearchedTickets(queryData, currentPage)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure is reported and becomes null, which onLoadMore treats as an unsuccessful response.
            _uiEvent.emit(TicketSearchEvent.TicketSearchErrorEvent(e.toString(), 500, true, e))
            null
        }
    }


    suspend fun onLoadMore() {

        // The flag is reset in the finally block below, so a call that throws cannot lock paging.
        if(makingRequest)
            return

        makingRequest = true

        _screenState.value = _screenState.value.copy(isLoading = true)
        // Example: after the first search loads page 1, the first load-more requests page 2.
        currentPage++

        val query = _searchQuery.value.text
        val response = try {
            getTickets()
        } finally {
            makingRequest = false
        }
        // A page for a query that has since changed is dropped.
        if (query != _searchQuery.value.text)
            return
        var newItems: List<TicketListModel> = emptyList()
        // A null response, which comes from a caught exception, or an unsuccessful one adds no
        // items, so endReached becomes true below.
        if (response != null && response.isSuccess) {
            val data = response.data

            val datas = CustomJsonParser.parseJson<List<TicketListModel>>(data.toString(), "searchResult")
            newItems = datas ?: emptyList()

            // The new page is compared with the whole current list, so this only catches a page
            // identical to everything already shown.
            if (newItems == searchItems.value) {
                _screenState.value = _screenState.value.copy(isLoading = false)  // No need to add the same data to the list.
                return
            } else {
                searchItems.value += newItems
            }

        }else{
            _screenState.value = _screenState.value.copy(isLoading = false)
        }

        _screenState.value = _screenState.value.copy(isLoading = false)
        // An empty or failed page marks the end; page records the page that was just requested.
        _screenState.value = _screenState.value.copy(
            ticketItems = searchItems.value,
            endReached = newItems.isEmpty(),
            page = currentPage
        )

        _uiState.value = TicketSearchState.TicketSearchLoadedState(searchItems.value, screenState.value)
    }


}
