/*
 * Drives a ticket message list screen by publishing a TicketMessageListState in uiState and paging
 * details in screenState, whose current value each loaded state embeds. loadInitialData and
 * loadMessages launch their work in viewModelScope, while onRefresh is a suspend function that
 * runs in the caller's coroutine. The nested factory builds instances for a given ticketId.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TicketMessageListViewModel(
    private val ticketId: Int,
) : ViewModel() {
    /**
     * Starts in the loading state, so the screen shows progress before loadInitialData is called.
     */
    private val _uiState: MutableStateFlow<TicketMessageListState> =
        MutableStateFlow(TicketMessageListState.TicketMessageListLoadingState)
    val uiState: StateFlow<TicketMessageListState> = _uiState

    private val _uiEvent = MutableSharedFlow<TicketMessageListEvent>()
    val uiEvent: SharedFlow<TicketMessageListEvent> = _uiEvent.asSharedFlow()

    private val _screenState: MutableStateFlow<TicketListScreenState> =
        MutableStateFlow(TicketListScreenState())
    val screenState: StateFlow<TicketListScreenState> = _screenState

    private val ticketBl = TicketBL()
    var isRefreshing: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Set while a load-more pass runs; onLoadMore returns early when it is true, so overlapping
     * calls never advance the page twice.
     */
    var makingRequest = false

    private var currentPage = 1
    var enableLoadMore = true

    fun loadInitialData() {
        viewModelScope.launch {
            fetchMessageList()
        }
    }

    private suspend fun fetchMessageList() {
        try {
            val ticketId = ticketId
            _uiState.value = TicketMessageListState.TicketMessageListLoadingState

            // Waits three seconds, then switches to the loaded state carrying the screenState
            // value read at that moment.
            delay(3000)

            _uiState.value =
                TicketMessageListState.TicketMessageListLoadedState("Tickets", screenState.value)
        } catch (e: Exception) {
        }
    }

    /**
     * isRefreshing is Compose state, so Compose readers see it true for the whole three-second
     * wait until the loaded state is set.
     */
    suspend fun onRefresh() {
        isRefreshing.value = true
        _uiState.value = TicketMessageListState.TicketMessageListLoadingState

        delay(3000)

        _uiState.value =
            TicketMessageListState.TicketMessageListLoadedState("Tickets", screenState.value)
        isRefreshing.value = false
    }

    fun loadMessages() {
        viewModelScope.launch {
            onLoadMore()
        }
    }

    private suspend fun onLoadMore() {
        if (makingRequest) return
        makingRequest = true
        _screenState.value = _screenState.value.copy(isLoadingMore = true)

        currentPage++

        delay(5000)
        makingRequest = false
        _screenState.value = _screenState.value.copy(isLoadingMore = false)
        // Starting from page 1, three calls raise currentPage to 2, 3 and 4, and only the third
        // sets allItemsLoaded; each call replaces items with an empty list.
        _screenState.value =
            _screenState.value.copy(
                items = emptyList(),
                allItemsLoaded = currentPage >= 4,
                currentPage = currentPage,
            )

        // Emits a new loaded state because the earlier one holds the old screenState value and
        // does not follow later changes.
        _uiState.value =
            TicketMessageListState.TicketMessageListLoadedState("Tickets", screenState.value)
    }

    class TicketMessageListViewModelFactory(
        private val ticketId: Int,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(TicketMessageListViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return TicketMessageListViewModel(
                    ticketId = ticketId,
                ) as T
            }
            // Any other requested class is rejected, so this factory only builds
            // TicketMessageListViewModel.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
