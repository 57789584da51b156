/*
 * Drives the ticket list screen. It fetches pages of tickets for the chosen view and filters, and
 * exposes the result as Compose state plus one-off error events. The paginator appends further
 * pages to screenState. onRefresh, updateViewItem and updateFilterItems each replace the list with
 * a fresh first page and set the paginator's page back to 1. All these paths write the same
 * screenState, enableLoadMore and ticketLitUiState, so the last one to finish wins. On creation
 * the view model also fetches the contact group setting that decides whether the organization view
 * is offered.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.business_logic.SettingsBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.MyOrganizationManager
import com.evdevex.bolddeskmobileSDK.models.TicketFilterModel
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.TicketListPaginator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class TicketListViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts in the loading state and only this class can set it. A loaded state holds the
     * screenState object it was built with, and screenState is replaced through copy, so every
     * path reassigns this after changing screenState.
     */
    var ticketLitUiState: TicketListState by mutableStateOf(TicketListState.TicketListLoadingState)
        internal set
    /**
     * Built with no replay, so events emitted while nothing collects uiEvent are dropped.
     */
    internal val _uiEvent = MutableSharedFlow<TicketListEvent>()
    val uiEvent: SharedFlow<TicketListEvent> = _uiEvent.asSharedFlow()
    var screenState by mutableStateOf(TicketListScreenState())
    /**
     * Held as MutableState objects rather than delegated, so readers and writers go through
     * .value.
     */
    var isRefreshing = mutableStateOf(false)
    /**
     * Starts true and is switched off when a first page returns fewer than 12 tickets.
     */
    var enableLoadMore = mutableStateOf(true)
    var selectedFilterItems by mutableStateOf(listOf<DropdownItemModel>())
    /**
     * Starts on id 1, the same entry that getFilterItems always puts first.
     */
    var selectedViewItem by mutableStateOf(DropdownItemModel(1, application.getString(R.string.myTicketsText)))

    val ticketBl = TicketBL()
    /**
     * Set true by the first successful page the paginator delivers; refresh and view or filter
     * switches never change it.
     */
    val hasLoaded = mutableStateOf(false)
    /**
     * Each loaded page is appended to the list and becomes the current page. An empty page marks
     * the end of the list.
     */
    private val paginator = TicketListPaginator(
        initialKey = screenState.page,
        onLoadUpdated = { screenState = screenState.copy(isLoading = it) },
        onRequest = { nextPage -> getTickets(nextPage + 1) },
        getNextKey = { screenState.page + 1 },
        onError = { error -> TicketListPaginatorErrorHandler(application, this)(error) },
        onSuccess = { items, newKey ->
            hasLoaded.value = true
            screenState = screenState.copy(
                ticketItems = screenState.ticketItems + items.orEmpty(),
                endReached = items.isNullOrEmpty(),
                page = newKey,
            )
            if (newKey == 1 && items.orEmpty().size < 12) {
                // Only a first page of fewer than 12 tickets turns load-more off here, and this
                // callback never turns it back on. A later page of 5 tickets appends them, leaves
                // endReached false and leaves load-more as it was. An empty page then sets
                // endReached.
                enableLoadMore.value = false
            }
            ticketLitUiState =
                TicketListState.TicketListLoadedState(screenState = screenState)
        },
    )

    /**
     * Starts the permission fetch as soon as the view model exists, independent of any ticket
     * load.
     */
    init {
        initPermissions()
    }

    /**
     * Hands the next-page request to the paginator, whose callbacks above update state, so nothing
     * is returned here.
     */
    fun loadTicketItems() {
        viewModelScope.launch {
            paginator.loadTicketItems()
        }
    }

    fun initPermissions() {
        viewModelScope.launch {
            getContactGroupViewDetails()
        }
    }

    /**
     * Reads the settings at call time. The CC entry (id 2) needs CC enabled. The organization
     * entry (id 3) needs the disabled flag to be explicitly false and access granted, so null
     * settings hide it. A call made before getContactGroupViewDetails finishes can leave it out.
     */
    fun getFilterItems(): List<DropdownItemModel> {
        var currentList = mutableListOf<DropdownItemModel>(DropdownItemModel(1, getApplication<Application>().getString(R.string.myTicketsText)))
        val generalSettings = GeneralSettingManager.settings
        if (generalSettings?.generalSettings?.ccConfiguration?.isCcEnabled == true) {
            currentList.add(DropdownItemModel(2, getApplication<Application>().getString(R.string.ticketCCedOn)))
        }
        if (generalSettings?.generalSettings?.isMyOrganizationViewDisabledInCustomerPortal == false && MyOrganizationManager.haveAccess.value) {
            currentList.add(DropdownItemModel(3, getApplication<Application>().getString(R.string.myOrganizationTicketText)))
        }

        return currentList
    }
    /**
     * A failed request returns silently. Only a 200 with isSuccess updates access: the body is
     * parsed as a Boolean and passed on, and a null parse leaves access unchanged.
     */
    suspend fun getContactGroupViewDetails() {
        val apiResponse = try {
            SettingsBL.getContactGroupView()
        } catch (e: Exception) {
            return
        }

        try {
            if (apiResponse.statusCode == 200 && apiResponse.isSuccess) {
                val result = CustomJsonParser.parseJson<Boolean>(
                    jsonString = apiResponse.data.toString(),
                )
                result?.let {
                    MyOrganizationManager.updateSettings(it)
                }
            }
        } catch (e: Exception) {
            // Organization access stays as it was when the response can't be handled.
        }
    }
    private suspend fun getTickets(pageNumber: Int): Result<List<TicketListModel>> {
        return try {
            // Selected ids are joined with an encoded comma, so ids 4 and 7 give "4%2C7". No
            // selection gives an empty string, which becomes null below so no filter query is
            // sent.
            val filterItems = selectedFilterItems.map { it.id }.joinToString("%2C")
            // Maps the view id to its path, and an unknown id falls back to my-tickets.
            // updateViewItem and updateFilterItems repeat this mapping, so a new view must be
            // added in all three places.
            val typeOfView = when (selectedViewItem.id) {
                1 -> "my-tickets"
                2 -> "ticket-i%27m-cced-on"
                3 -> "my-organization-tickets"
                else -> "my-tickets"
            }
            val apiResponse = ticketBl.getTicketListProperties(
                page = pageNumber,
                filterQuery = filterItems.ifEmpty { null },
                view = typeOfView
            )
            // Both checks must pass. Tickets are read from the "result" key, and a null parse
            // becomes an empty list, which the paginator treats as the end of the list.
            if (apiResponse.isSuccess && apiResponse.statusCode == 200) {
                val datas = CustomJsonParser.parseJson<MutableList<TicketListModel>>(apiResponse.data.toString(), "result")
                Result.success(datas ?: emptyList())
            } else {
                // Uses the server's error message when it can be parsed and the generic string
                // otherwise. Any exception, parse failures included, becomes a failure result, so
                // callers never see a throw.
                val exception = CustomJsonParser.parseJson<ExceptionMessage>(apiResponse.data.toString())
                val errorMessage = exception?.getErrorMessage() ?: getApplication<Application>().getString(R.string.somethingWentWrong)
                Result.failure(Throwable(errorMessage))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    /**
     * A suspend function, so the caller must launch it. It fetches page 1 itself instead of going
     * through the paginator and replaces the list rather than appending. The paginator is reset to
     * page 1 first so the next load-more continues after the refreshed page.
     */
    suspend fun onRefresh() {
        isRefreshing.value = true
        paginator.reset()
        paginator.updateCurrentPage(1)
        val result = getTickets(1)
        if (result.isSuccess) {
            val datas = result.getOrNull() ?: emptyList()
            screenState = screenState.copy(
                ticketItems = datas,
                endReached = datas.isEmpty(),
                page = 1
            )
            // Unlike the paginator path, this can turn load-more back on: 12 tickets give true, 11
            // give false.
            enableLoadMore.value = datas.size >= 12
            ticketLitUiState =
                TicketListState.TicketListLoadedState(screenState = screenState)
        } else {
            val errorMessage =
                result.exceptionOrNull()?.message ?: getApplication<Application>().getString(
                    R.string.somethingWentWrong
                )
            // Reported with 400 whatever the real status was, and the existing list stays shown.
            // isRefreshing is cleared in both branches because getTickets does not throw.
            _uiEvent.emit(TicketListEvent.TicketListErrorEvent(errorMessage, 400))
        }
        isRefreshing.value = false
    }

    /**
     * Runs on the IO dispatcher and waits 500 ms before each search. A failed response emits an
     * error event and returns an empty list. An exception returns an empty list without an event.
     */
    suspend fun getFilterItems(searchedText: String) : List<DropdownItemModel> {
        return withContext(Dispatchers.IO) {
            try {
                delay(500)
                val result = ticketBl.getFilterItems(searchedText)
                if (result.isSuccess) {
                    val filterDatas = CustomJsonParser.parseJson<MutableList<TicketFilterModel>>(result.data.toString(), "result") ?: emptyList()

                    var filterItems = mutableListOf<DropdownItemModel>()
                    for (data in filterDatas) {
                        // Ids arrive as text: "15" becomes 15, while a null or non-numeric id
                        // becomes -1. Missing text becomes an empty string.
                        filterItems.add(DropdownItemModel(id = data.id?.toIntOrNull() ?: -1, data.text ?: ""))
                    }
                    filterItems
                } else {
                    val error = CustomJsonParser.parseJson<ExceptionMessage>(result.data.toString())
                    val errorMessage = error?.getErrorMessage() ?: getApplication<Application>().getString(R.string.somethingWentWrong)
                    _uiEvent.emit(TicketListEvent.TicketListErrorEvent(errorMessage, 400))
                    emptyList()
                }
            } catch (ex: Exception) {
                emptyList()
            }
        }
    }

    /**
     * Shows the loading state, then fetches a first page for selectedItem with the current filters
     * and no page argument. selectedViewItem changes only on success, so after a failed switch,
     * later page loads and refreshes still use the previous view.
     */
    fun updateViewItem(selectedItem : DropdownItemModel) {
        viewModelScope.launch {
            try {
                ticketLitUiState = TicketListState.TicketListLoadingState
                val filterItems = selectedFilterItems.map { it.id }.joinToString("%2C")
                val typeOfView = when (selectedItem.id) {
                    1 -> "my-tickets"
                    2 -> "ticket-i%27m-cced-on"
                    3 -> "my-organization-tickets"
                    else -> "my-tickets"
                }
                val apiResponse = ticketBl.getTicketListProperties(
                    filterQuery = filterItems.ifEmpty { null },
                    view = typeOfView
                )

                if (apiResponse.isSuccess && apiResponse.statusCode == 200) {
                    selectedViewItem = selectedItem
                    val datas = CustomJsonParser.parseJson<MutableList<TicketListModel>>(apiResponse.data.toString(), "result") ?: emptyList()
                    screenState = screenState.copy(
                        ticketItems = datas,
                        endReached = datas.isEmpty(),
                        page = 1
                    )
                    // Lines the paginator up with the new first page so load-more continues from
                    // it.
                    paginator.updateCurrentPage(1)
                    // Load-more stays on only when at least 12 tickets came back; 11 turns it off.
                    enableLoadMore.value = datas.size >= 12
                    ticketLitUiState =
                        TicketListState.TicketListLoadedState(screenState = screenState)
                } else {
                    val exception = CustomJsonParser.parseJson<ExceptionMessage>(
                        apiResponse.data.toString()
                    )
                    val errorMessage = exception?.getErrorMessage()
                        ?: getApplication<Application>().getString(R.string.somethingWentWrong)
                    // Passes the real status code, unlike onRefresh, which always sends 400.
                    _uiEvent.emit(
                        TicketListEvent.TicketListErrorEvent(errorMessage, apiResponse.statusCode)
                    )
                }
            } catch (e: Exception) {
                // A thrown exception is reported with an empty message, code 500, the true flag
                // and the exception itself.
                _uiEvent.emit(TicketListEvent.TicketListErrorEvent("", 500, true, e))
            }
            // A failed switch shows the list it had instead of staying on the loading state.
            if (ticketLitUiState is TicketListState.TicketListLoadingState) ticketLitUiState = TicketListState.TicketListLoadedState(screenState)
        }
    }

    /**
     * Unlike updateViewItem, this assigns selectedFilterItems before the request. A failed request
     * therefore still leaves the new filters selected for later page loads and refreshes.
     */
    fun updateFilterItems(selectedItems : List<DropdownItemModel>) {
        viewModelScope.launch {
            try {
                ticketLitUiState = TicketListState.TicketListLoadingState
                selectedFilterItems = selectedItems
                var filterItems = selectedItems.map { it.id }.joinToString("%2C")
                val typeOfView = when (selectedViewItem.id) {
                    1 -> "my-tickets"
                    2 -> "ticket-i%27m-cced-on"
                    3 -> "my-organization-tickets"
                    else -> "my-tickets"
                }
                val apiResponse = ticketBl.getTicketListProperties(
                    filterQuery = filterItems.ifEmpty { null },
                    view = typeOfView,
                )
                if (apiResponse.isSuccess && apiResponse.statusCode == 200) {
                    val datas = CustomJsonParser.parseJson<MutableList<TicketListModel>>(apiResponse.data.toString(), "result") ?: emptyList()
                    screenState = screenState.copy(
                        ticketItems = datas,
                        endReached = datas.isEmpty(),
                        page = 1
                    )
                    paginator.updateCurrentPage(1)
                    // Same threshold as the other first-page paths: 12 or more tickets keep
                    // load-more on.
                    enableLoadMore.value = datas.size >= 12
                    ticketLitUiState = TicketListState.TicketListLoadedState(screenState = screenState)
                } else {
                    val exception = CustomJsonParser.parseJson<ExceptionMessage>(apiResponse.data.toString())
                    val errorMessage = exception?.getErrorMessage() ?: getApplication<Application>().getString(R.string.somethingWentWrong)
                    _uiEvent.emit(
                        TicketListEvent.TicketListErrorEvent(errorMessage, apiResponse.statusCode)
                    )
                }
            } catch (e: Exception) {
                // Reported the same way as in updateViewItem: empty message, code 500, the flag
                // and the exception.
                _uiEvent.emit(TicketListEvent.TicketListErrorEvent("", 500, true, e))
            }
            // A failed switch shows the list it had instead of staying on the loading state.
            if (ticketLitUiState is TicketListState.TicketListLoadingState) ticketLitUiState = TicketListState.TicketListLoadedState(screenState)
        }
    }
}
