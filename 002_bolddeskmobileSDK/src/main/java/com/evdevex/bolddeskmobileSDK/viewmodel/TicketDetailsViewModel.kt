/*
 * Holds the ticket-details screen state: a StateFlow that moves from loading to loaded, a
 * SharedFlow of one-off success or error events, and Compose flags for busy indicators. The screen
 * stays in the loading state until loadInitialItems is called; that launches fetchTicketDetails in
 * viewModelScope, which waits a second and then publishes currentDetails. updateTicketSubject and
 * closeTicket are suspend functions run in the caller's scope. Each sets its busy flag, calls
 * TicketBL with ticketId, clears the flag on every path and emits one event.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.Status
import com.evdevex.bolddeskmobileSDK.models.TicketDetailModel
import com.evdevex.bolddeskmobileSDK.utils.HtmlDatas
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TicketDetailsViewModel(private val ticketId: Int) : ViewModel() {
    /**
     * Starts in the loading state, so collectors show a loader until loadInitialItems runs.
     */
    private val _uiState = MutableStateFlow<TicketDetailsState>(TicketDetailsState.TicketDetailsLoadingState)
    val uiState: StateFlow<TicketDetailsState> = _uiState

    /**
     * There is no replay or buffer, so an event emitted while nothing collects is dropped, and
     * emit suspends until every active collector has taken it.
     */
    private val _uiEvent = MutableSharedFlow<TicketDetailsEvent>()
    val uiEvent: SharedFlow<TicketDetailsEvent> = _uiEvent.asSharedFlow()

    private val ticketBl = TicketBL()

    var isExpanded = mutableStateOf<Boolean>(true)
    var isPageLoading = mutableStateOf<Boolean>(false)

    /**
     * Set to true once the first fetch finishes, and never reset here.
     */
    val hasDetailsLoaded = mutableStateOf(false)
    val subjectUpdating = mutableStateOf(false)

    /**
     * updateTicketSubject overwrites this object's title after a 200 response, and the loaded
     * state holds this same instance.
     */
    val currentDetails =
        TicketDetailModel(title = "How to write an ideal title for a support ticket in BoldDesk?",
            HtmlDatas.centerAlignText,
            status = Status("1", "Open", "#03A9F4"),
            timeStamp = "2025-01-10T12:30:00Z",
            submitterName = "John Doe")

    fun loadInitialItems() {
        viewModelScope.launch {
            fetchTicketDetails()
        }
    }

    private suspend fun fetchTicketDetails() {
        try {
            _uiState.value = TicketDetailsState.TicketDetailsLoadingState

            delay(1000)
            hasDetailsLoaded.value = true

            _uiState.value =
                TicketDetailsState.TicketDetailsLoadedState(
                    currentDetails
                )
        } catch (_: Exception) {
            return
        }
    }

    suspend fun updateTicketSubject(value: String) {
        try {
            subjectUpdating.value = true

            val response = ticketBl.updateTicketSubject(
                ticketId,
                value
            )

            // Only status 200 counts as success here; any other code produces an error event with
            // code 400 and isCatchError false.
            if (response.statusCode == 200) {
                subjectUpdating.value = false

                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent(
                        "Title changed Successfully", 200
                    )
                )

                // The title changes after the event is emitted and on the shared object rather
                // than through a new state, so uiState does not emit again.
                currentDetails.title = value

            } else {
                subjectUpdating.value = false

                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent("", 400, false)
                )
            }
        } catch (ex: Exception) {
            subjectUpdating.value = false

            // Exceptions are reported with code 500, isCatchError true and the caught exception
            // attached.
            _uiEvent.emit(
                TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, ex)
            )
        }
    }

    suspend fun closeTicket() {
        try {
            isPageLoading.value = true

            val response = ticketBl.closeTicket(ticketId)

            // Unlike the subject update, this needs both isSuccess and a 200 status.
            if (response.isSuccess && response.statusCode == 200) {
                isPageLoading.value = false

                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent("Ticket Closed", 200)
                )
            } else {
                isPageLoading.value = false

                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent("", 400, false)
                )
            }
        } catch (ex: Exception) {
            isPageLoading.value = false

            _uiEvent.emit(
                TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, ex)
            )
        }
    }

    class TicketDetailsViewModelFactory(
        private val ticketId: Int
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts a supertype such as ViewModel itself; any other class
            // throws.
            if (modelClass.isAssignableFrom(TicketDetailsViewModel::class.java)) {
                return TicketDetailsViewModel(
                    ticketId
                )
                        as T
            }

            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
