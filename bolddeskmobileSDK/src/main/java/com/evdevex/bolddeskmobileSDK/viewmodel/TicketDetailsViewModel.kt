/*
 * Drives the details screen for one ticket id: it loads the ticket through TicketBL, parses the
 * JSON body with Gson, and publishes the result as a state flow plus one-shot success and error
 * events. Actions that change the subject, close the ticket, or delete the description, an
 * attachment or an update each set a busy flag, call TicketBL and emit an event. Each then either
 * reloads the details or hands control to a caller callback. Every reload goes through
 * loadInitialItems, which launches its own coroutine in viewModelScope, so an action returns
 * before fresh details arrive. Fields filled by the last successful load, commentId and
 * ticketProperties, feed later calls and the fallback used when a reload fails.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.SuccessApiResponse
import com.evdevex.bolddeskmobileSDK.models.TicketDetails
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsResponse
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * ticketId is fixed for the instance's lifetime and is passed to every TicketBL call; ticketBl
 * defaults to a new TicketBL, and the factory below only ever uses that default.
 */
class TicketDetailsViewModel(private val ticketId: Int, private val ticketBl: TicketBL = TicketBL()) :
    ViewModel() {

    /**
     * Starts in the loading state, so a screen that collects it before loadInitialItems runs sees
     * loading rather than empty content.
     */
    private val _uiState =
        MutableStateFlow<TicketDetailsState>(TicketDetailsState.TicketDetailsLoadingState)
    val uiState: StateFlow<TicketDetailsState> = _uiState

    /**
     * Created with no replay or extra buffer: an event emitted while nothing collects is dropped,
     * and while a collector is active emit suspends until it has received the event, which delays
     * the rest of the calling method.
     */
    private val _uiEvent = MutableSharedFlow<TicketDetailsEvent>()
    val uiEvent = _uiEvent.asSharedFlow()

    var isExpanded = mutableStateOf(true)
    /**
     * Shared by closeTicket and the three delete methods; each sets it true before its request and
     * false on every outcome, including a thrown exception.
     */
    var isPageLoading = mutableStateOf(false)
    /**
     * Becomes true on the first response reported as successful, even if its body then fails to
     * parse, and nothing here sets it back to false.
     */
    val hasDetailsLoaded = mutableStateOf(false)
    val subjectUpdating = mutableStateOf(false)
    /**
     * Both flags are recomputed from ticketStatusId on each successful parse, so at most one of
     * them is true at a time.
     */
    val isTicketClosed = mutableStateOf(false)
    val isTicketSnoozed = mutableStateOf(false)
    /**
     * Holds the comment id of the last parsed ticket; deleteDescription sends it, so until details
     * have loaded it is still 0.
     */
    var commentId = 0
    /**
     * The last parsed details, kept across reloads so a reload that fails can show them again.
     */
    var ticketProperties: TicketDetails? = null

    /**
     * Set to true only by the 417 branch of fetchTicketDetails and never reset here.
     */
    val _isTicketDoesNotExists = MutableStateFlow(false)
    val isTicketDoesNotExists: StateFlow<Boolean> = _isTicketDoesNotExists

    /**
     * The launched coroutine is tied to the ViewModel's lifetime and callers do not wait for it,
     * so two quick calls can run two fetches whose results land in either order.
     */
    fun loadInitialItems() {
        viewModelScope.launch {
            fetchTicketDetails()
        }
    }

    /**
     * Each run ends in one of three ways: loaded state from parsed details, the missing-ticket
     * flag, or an error event. On a first load with no earlier details, a failure or a 417 leaves
     * the state on loading.
     */
    private suspend fun fetchTicketDetails() {
        try {
            // Reset to loading on every call, so a reload after an action briefly shows loading
            // until new details or the earlier ones replace it.
            _uiState.value = TicketDetailsState.TicketDetailsLoadingState
            val apiResponse = ticketBl.getTicketProperties(ticketId)
            if (apiResponse.isSuccess) {
                hasDetailsLoaded.value = true

                // The body is turned back into a string and parsed as TicketDetailsResponse; any
                // parse failure becomes null rather than reaching the outer catch.
                // JsonSyntaxException is listed first so it gets its own log message before the
                // broader Exception branch.
                val datas = try {
                    val jsonString = apiResponse.data.toString()
                    Gson().fromJson<TicketDetailsResponse>(
                        jsonString,
                        object : TypeToken<TicketDetailsResponse>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }

                datas?.let {
                    _uiState.value = TicketDetailsState.TicketDetailsLoadedState(it.ticketDetails)
                    // For example, a ticketStatusId of 5 gives closed true and snoozed false, 8
                    // gives the reverse, and any other value such as 3 sets both to false.
                    isTicketClosed.value = (it.ticketDetails.ticketStatusId == 5)
                    isTicketSnoozed.value = (it.ticketDetails.ticketStatusId == 8)
                    commentId = it.ticketDetails.commentId
                    // Writes into the shared AppConstants object, so the file token follows
                    // whichever ticket was parsed last, beyond this instance; a ticket with no
                    // token stores an empty string.
                    AppConstants.fileToken = it.ticketDetails.dataToken ?: ""
                    ticketProperties = it.ticketDetails
                }
                // A success status with an unreadable body still reports a failure, using the real
                // status code and the flag false.
                if (datas == null) {
                    _uiEvent.emit(
                        TicketDetailsEvent.TicketDetailsErrorEvent(
                            "Request Failed",
                            apiResponse.statusCode,
                            false
                        )
                    )
                }

            } else if(apiResponse.statusCode == 417){
               // A 417 status marks a ticket that does not exist.
               _isTicketDoesNotExists.value = true
            } else {
                // Error bodies are parsed as ExceptionMessage so getErrorMessage can supply the
                // text; if parsing fails, the generic text "Request Failed" is used instead.
                val errorMessage = try {
                    val jsonString = apiResponse.data.toString()
                    Gson().fromJson<ExceptionMessage>(jsonString, object : TypeToken<ExceptionMessage>() {}.type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent(
                        errorMessage?.getErrorMessage() ?: "Request Failed",
                        apiResponse.statusCode,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            // Reached when TicketBL itself throws. The event carries an empty message, a fixed 500
            // code, the flag true and the exception, which sets it apart from server-reported
            // errors that pass false.
            _uiEvent.emit(TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, e))

        }
        // A failed reload shows the details it had instead of staying on the loading state.
        if (_uiState.value is TicketDetailsState.TicketDetailsLoadingState) ticketProperties?.let { _uiState.value = TicketDetailsState.TicketDetailsLoadedState(it) }
    }

    /**
     * Unlike the other actions, it uses subjectUpdating as its busy flag and treats the call as
     * successful on status 200 alone, without checking isSuccess.
     */
    suspend fun updateTicketSubject(value: String) {
        try {
            subjectUpdating.value = true
            val response = ticketBl.updateTicketSubject(ticketId, value)
            if (response.statusCode == 200) {
                subjectUpdating.value = false
                // A missing or unparsed message yields an empty string in the success event.
                val apiResponse = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<SuccessApiResponse>(
                        jsonString,
                        object : TypeToken<SuccessApiResponse>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent(
                        apiResponse?.message?.toString() ?: "",
                        response.statusCode
                    )
                )
                // Starts a reload only after the success event has been emitted, so with an active
                // collector the refresh waits until the event is received.
                loadInitialItems()
            } else {
                subjectUpdating.value = false
                val errorMessage = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<ExceptionMessage>(jsonString, object : TypeToken<ExceptionMessage>() {}.type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent(
                        errorMessage?.getErrorMessage() ?: "Request Failed",
                        response.statusCode,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            subjectUpdating.value = false
            _uiEvent.emit(TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, e))
        }

    }

    /**
     * Succeeds only when the response reports isSuccess and status 200; anything else goes through
     * the error branch, with the server's message when it can be parsed.
     */
    suspend fun closeTicket() {
        try {
            isPageLoading.value = true
            val response = ticketBl.closeTicket(ticketId)
            if (response.isSuccess && response.statusCode == 200) {
                isPageLoading.value = false
                val apiResponse = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<SuccessApiResponse>(
                        jsonString,
                        object : TypeToken<SuccessApiResponse>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                // Here toString is applied to the nullable message, so a body with no message
                // gives the event text "null" rather than an empty string.
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent(
                        apiResponse?.message.toString(),
                        response.statusCode
                    )
                )
                // The reload re-reads the status, so isTicketClosed reflects the server's value
                // only once that coroutine finishes.
                loadInitialItems()
            } else {
                isPageLoading.value = false
                val errorMessage = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<ExceptionMessage>(jsonString, object : TypeToken<ExceptionMessage>() {}.type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent(
                        errorMessage?.getErrorMessage() ?: "Request Failed",
                        response.statusCode,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            isPageLoading.value = false
            _uiEvent.emit(TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, e))
        }
    }

    /**
     * Deletes the description comment identified by commentId from the last load, and treats only
     * isSuccess together with status 202 as success.
     */
    suspend fun deleteDescription() {
        try {
            isPageLoading.value = true
            val response = ticketBl.deleteTicketDescription(ticketId, commentId)
            if (response.isSuccess && response.statusCode == 202) {
                isPageLoading.value = false
                val apiResponse = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<SuccessApiResponse>(
                        jsonString,
                        object : TypeToken<SuccessApiResponse>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent(
                        apiResponse?.message.toString(),
                        response.statusCode
                    )
                )
                loadInitialItems()
            } else {
                isPageLoading.value = false
                val errorMessage = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<ExceptionMessage>(jsonString, object : TypeToken<ExceptionMessage>() {}.type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent(
                        errorMessage?.getErrorMessage() ?: "Request Failed",
                        response.statusCode,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            isPageLoading.value = false
            _uiEvent.emit(TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, e))

        }
    }

    /**
     * Status 202 together with isSuccess counts as success. deleteTicketAttachment picks the
     * follow-up: true reloads the whole ticket, false skips the reload and runs deleteCallback
     * instead, and a null callback then means nothing follows.
     */
    suspend fun deleteAttachment(
        attachmentId: Int,
        deleteTicketAttachment: Boolean = true,
        deleteCallback: (() -> Unit)? = null
    ) {
        try {
            isPageLoading.value = true
            val response = ticketBl.deleteTicketAttachment(ticketId, attachmentId)
            if (response.isSuccess && response.statusCode == 202) {
                isPageLoading.value = false
                val apiResponse = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<SuccessApiResponse>(
                        jsonString,
                        object : TypeToken<SuccessApiResponse>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent(
                        apiResponse?.message.toString(),
                        response.statusCode
                    )
                )
                // The two follow-ups exclude each other, so with the default arguments
                // deleteCallback is never invoked.
                if (deleteTicketAttachment) {
                    loadInitialItems()
                } else {
                    deleteCallback?.invoke()
                }
            } else {
                isPageLoading.value = false
                val errorMessage = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<ExceptionMessage>(jsonString, object : TypeToken<ExceptionMessage>() {}.type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent(
                        errorMessage?.getErrorMessage() ?: "Request Failed",
                        response.statusCode,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            isPageLoading.value = false
            _uiEvent.emit(TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, e))
        }
    }

    /**
     * Success is status 202 alone, without isSuccess. Instead of reloading the ticket, it leaves
     * any refresh to messageDataCallback.
     */
    suspend fun deleteTicketUpdates(updateId: Int, messageDataCallback: () -> Unit) {
        try {
            isPageLoading.value = true
            val response = ticketBl.deleteTicketUpdates(ticketId, updateId)
            if (response.statusCode == 202) {
                isPageLoading.value = false
                val apiResponse = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<SuccessApiResponse>(
                        jsonString,
                        object : TypeToken<SuccessApiResponse>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsSuccessEvent(
                        apiResponse?.message.toString(),
                        response.statusCode
                    )
                )
                // The callback runs only on success and after the event is delivered; an error
                // response or exception never calls it.
                messageDataCallback.invoke()
            } else {
                isPageLoading.value = false
                val errorMessage = try {
                    val jsonString = response.data.toString()
                    Gson().fromJson<ExceptionMessage>(jsonString, object : TypeToken<ExceptionMessage>() {}.type)
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                _uiEvent.emit(
                    TicketDetailsEvent.TicketDetailsErrorEvent(
                        errorMessage?.getErrorMessage() ?: "Request Failed",
                        response.statusCode,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            isPageLoading.value = false
            _uiEvent.emit(TicketDetailsEvent.TicketDetailsErrorEvent("", 500, true, e))
        }
    }

    /**
     * Needed because the view model takes a constructor argument; create builds it with this
     * ticketId and the default TicketBL.
     */
    class TicketDetailsViewModelFactory(private val ticketId: Int) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass.isAssignableFrom(TicketDetailsViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return TicketDetailsViewModel(ticketId) as T
            }
            // Any requested class that is neither TicketDetailsViewModel nor one of its supertypes
            // fails here.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }

}
