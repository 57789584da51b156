/*
 * Loads a ticket's update messages page by page from TicketBL and exposes them to a Compose
 * screen. loadInitialData and onRefresh go through fetchMessageList, which always asks for page 1,
 * parses the response text as JSON and replaces the list. loadMessages goes through onLoadMore,
 * which asks for the next page and appends to it. uiState, screenState, messageItems,
 * messageTabCount and enableLoadMore are all updated together, while currentPage and makingRequest
 * track paging between calls. Thrown exceptions also go out once on uiEvent.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.models.TicketUpdates
import com.evdevex.bolddeskmobileSDK.models.TicketUpdatesResponse
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * ticketBl defaults to a new TicketBL, so the factory below, which passes only ticketId, gets one.
 */
class TicketMessageListViewModel(
    private val ticketId: Int,
    private val ticketBl: TicketBL = TicketBL()
) : ViewModel() {

    private val _uiState = MutableStateFlow<TicketMessageListState>(TicketMessageListState.TicketMessageListLoadingState)
    val uiState: StateFlow<TicketMessageListState> = _uiState
    /**
     * Created with no replay or buffer, so an error event emitted while nothing collects uiEvent
     * is dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketMessageListEvent>()
    val uiEvent: SharedFlow<TicketMessageListEvent> = _uiEvent.asSharedFlow()
    private val _screenState = MutableStateFlow(TicketListScreenState())
    val screenState: StateFlow<TicketListScreenState> = _screenState

    var isRefreshing = mutableStateOf(false)
    val messageTabCount = mutableIntStateOf(0)
    /**
     * Read and set only in onLoadMore; fetchMessageList does not check it.
     */
    var makingRequest = false

    /**
     * The last page whose items are in messageItems: reset to 1 on a full load, raised before each
     * load-more request and lowered again when that request fails.
     */
    private var currentPage = 1

    /**
     * True while fewer items are held than the server total, e.g. 5 loaded of 12 gives true.
     */
    var enableLoadMore = true
    var messageItems = mutableStateOf(listOf<TicketUpdates>())

    fun loadInitialData() {
        viewModelScope.launch {
            fetchMessageList()
        }
    }

    private suspend fun fetchMessageList() {
        try {
            currentPage = 1
            _uiState.value = TicketMessageListState.TicketMessageListLoadingState
            // Page 1 is passed directly, whatever currentPage holds.
            val response = ticketBl.getTicketUpdates(ticketId, 1)

            // Only status 200 counts as success here, while onLoadMore checks isSuccess instead.
            if (response.statusCode == 200) {
                // Null data becomes the string "null", which Gson parses to null. That skips the
                // update and shows the error state.
                val jsonString = "${response.data}"
                val gson = Gson()
                var ticketUpdatesList: TicketUpdatesResponse?
                try {
                    val typeToken = object : TypeToken<TicketUpdatesResponse>() {}.type
                    ticketUpdatesList = gson.fromJson(jsonString, typeToken)

                } catch (e: com.google.gson.JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    ticketUpdatesList = null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    ticketUpdatesList = null
                }

                // endReached traced: 5 updates of a total of 12 gives false; 3 of 3 gives true
                // because fewer than 5 came back.
                ticketUpdatesList?.let {
                    // The screen state is copied first, so the loaded state holds the updated
                    // value.
                    _screenState.value = _screenState.value.copy(
                        endReached = if(it.ticketUpdates.size == 5 && it.totalListCount > 5) false else it.ticketUpdates.size < 5
                    )
                    _uiState.value = TicketMessageListState.TicketMessageListLoadedState(
                        messageItems = it.ticketUpdates,
                        screenState = screenState.value
                    )
                    // Replaces rather than appends, so a refresh drops pages loaded earlier.
                    messageItems.value = it.ticketUpdates
                    // The server total, later compared with messageItems size to decide
                    // enableLoadMore and endReached.
                    messageTabCount.intValue = it.totalListCount
                    enableLoadMore = it.ticketUpdates.size < it.totalListCount
                } ?: run {
                    // Parsing failed on a 200 reply, so the error carries a fixed message with
                    // status 200.
                    _uiState.value = TicketMessageListState.TicketMessageListErrorState(
                        "Request Failed", response.statusCode
                    )
                }
            } else {
                // On a failed status, the body is read as an ExceptionMessage; if that parse
                // fails, the message falls back to "Request Failed".
                val jsonString = "${response.data}"
                val gson = Gson()
                var exceptionMessage: ExceptionMessage?
                try {
                    val typeToken = object : TypeToken<ExceptionMessage>() {}.type
                    exceptionMessage = gson.fromJson(jsonString, typeToken)

                } catch (e: com.google.gson.JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    exceptionMessage = null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    exceptionMessage = null
                }
                _uiState.value = TicketMessageListState.TicketMessageListErrorState(
                    exceptionMessage?.getErrorMessage() ?: "Request Failed", response.statusCode
                )
            }

        } catch (e: Exception) {
            // A thrown exception goes out as an event and ends the loading state as a failed reply does.
            _uiState.value = TicketMessageListState.TicketMessageListErrorState("", 500)
            // Sent after the error state is set, carrying the caught exception.
            _uiEvent.emit(
                TicketMessageListEvent.TicketMessageListErrorEvent(
                    "", 500, true, e
                )
            )
        }
    }

    /**
     * Suspends for the whole fetch, so the caller must run it in a coroutine; isRefreshing stays
     * true until fetchMessageList returns.
     */
    suspend fun onRefresh() {
        currentPage = 1
        isRefreshing.value = true
        fetchMessageList()
        isRefreshing.value = false
    }

    fun loadMessages() {
        viewModelScope.launch {
            onLoadMore()
        }
    }

    /**
     * Requests whatever currentPage holds, which is why onLoadMore raises the page before calling
     * it.
     */
    suspend fun getUpdates(): APIResponse? {
        var apiResponse: APIResponse? = null
        try {
            apiResponse = ticketBl.getTicketUpdates(ticketId, currentPage)
        } catch (e: Exception) {
            // A failed request yields a null response
        }
        return apiResponse
    }

    private suspend fun onLoadMore() {
        // A second loadMessages made while a load is in flight returns here without fetching.
        if (makingRequest) {
            return
        }

        makingRequest = true
        _screenState.value = _screenState.value.copy(
            isLoading = true
        )
        // Raised before the request, e.g. after the first load currentPage 1 becomes 2 and page 2
        // is fetched.
        currentPage++

        val response = getUpdates()
        if (response?.isSuccess == true) {
            val jsonString = "${response.data}"
            val gson = Gson()
            var messageList: TicketUpdatesResponse?

            try {
                val typeToken = object : TypeToken<TicketUpdatesResponse>() {}.type
                messageList = gson.fromJson(jsonString, typeToken)

            } catch (e: com.google.gson.JsonSyntaxException) {
                println("Error parsing JSON: ${e.message}")
                messageList = null
            } catch (e: Exception) {
                println("Unexpected error: ${e.message}")
                messageList = null
            }

            val newItems = messageList?.ticketUpdates ?: emptyList()
            // A parse failure appends an empty list, and the next line lowers the page so the next
            // call asks for it again.
            messageItems.value = messageItems.value + newItems
            if (messageList == null) currentPage--
        } else {
            // A failed request restores the page, as a parse failure does above.
            currentPage--
            _screenState.value = _screenState.value.copy(
                isLoading = false
            )
        }

        makingRequest = false
        // Recomputed from the accumulated list against the server total after success or failure.
        enableLoadMore = messageItems.value.size < messageTabCount.intValue

        _screenState.value = _screenState.value.copy(
            isLoading = false
        )
        // endReached is true only when the held count equals the total exactly; the page reached
        // is recorded with it.
        _screenState.value = _screenState.value.copy(
            endReached = messageItems.value.size == messageTabCount.intValue,
            page = currentPage
        )
        // Published even after a failed request, with the list unchanged, so an earlier state is
        // replaced by a loaded one.
        _uiState.value = TicketMessageListState.TicketMessageListLoadedState(
            messageItems = messageItems.value,
            screenState = screenState.value
        )
    }

    /**
     * Needed because the ViewModel takes ticketId in its constructor, which ViewModelProvider
     * cannot supply by itself.
     */
    class TicketMessageListViewModelFactory(private val ticketId: Int) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Accepts TicketMessageListViewModel or any supertype of it; other classes reach the
            // exception below.
            if (modelClass.isAssignableFrom(TicketMessageListViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return TicketMessageListViewModel(ticketId) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
