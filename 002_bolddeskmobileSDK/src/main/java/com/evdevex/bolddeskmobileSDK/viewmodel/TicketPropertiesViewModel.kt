/*
 * Holds the state behind a ticket properties screen: a Compose state for the screen phase, a
 * shared flow for one-off events, state flows for the form fields and the update flags, and plain
 * lists of dropdown items and field dependencies. Creating the view model starts the initial load,
 * which runs three groups of requests side by side. Each request stores its parsed result in a
 * field, or emits an error event when it fails.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TicketPropertiesViewModel : ViewModel() {

    private var searchJob: Job? = null
    /**
     * Starts in the loading state, and only this class can change it.
     */
    var ticketPropertiesUIState by mutableStateOf<TicketPropertiesState>(TicketPropertiesState.TicketPropertiesLoadingState)
        private set

    /**
     * Has no replay or buffer, so emit suspends until every current collector takes the event, and
     * an event emitted while nothing collects is dropped.
     */
    internal val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    val uiEvent: SharedFlow<TicketPropertiesEvent> = _uiEvent.asSharedFlow()

    internal val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    val formFields: StateFlow<List<FormFieldModel>> = _formFields.asStateFlow()

    var _originalFormFields: List<FormFieldModel> = emptyList()
    var dropDownItems: List<DropdownItemModel> = emptyList()
    var fieldDependencies: List<FieldDependencyModel> = emptyList()

    var brandFormDependencies: BrandFormDependency? = null

    var ticketProperties: TicketDetailsProperties? = null
    var selectedFormDetails: DropdownItemModel? = null

    var defaultRadioOptions: List<String> = listOf("Yes", "No")
    val _isUpdatingTicket = MutableStateFlow(false)
    val isUpdatingTicket: StateFlow<Boolean> = _isUpdatingTicket

    val _isTicketUpdated = MutableStateFlow(false)
    val isTicketUpdated: StateFlow<Boolean> = _isTicketUpdated
    /**
     * Built-in Status, Group and Form dropdowns that all share id -1L, so only fieldId tells them
     * apart; each starts with isLoading true, and only Form is read-only and marked isForm.
     */
    val defaultFields = listOf(
        FormFieldModel(
            label = "Status",
            isForm = false,
            isRequired = false,
            isVisible = true,
            id = -1L,
            fieldId = "statusId",
            isLoading = true,
            type = "dropdown",
            isReadOnly = false,
            isEditable = true,
            isDefault = true
        ),
        FormFieldModel(
            label = "Group",
            isForm = false,
            isRequired = false,
            isVisible = true,
            id = -1L,
            fieldId = "groupId",
            isLoading = true,
            type = "dropdown",
            isReadOnly = false,
            isEditable = true,
            isDefault = true
        ),
        FormFieldModel(
            label = "Form",
            isForm = true,
            isRequired = false,
            isVisible = true,
            id = -1L,
            fieldId = "ticketFormId",
            isLoading = true,
            type = "dropdown",
            isReadOnly = true,
            isEditable = false,
            isDefault = true
        )
    )
    /**
     * Loading begins as soon as the view model is created, so the first screen state never waits
     * for a separate call.
     */
    init {
        loadInitialAPIData()
    }

    fun loadInitialAPIData() {
        // The three child coroutines run concurrently, and calls inside one child start in the
        // order written.
        viewModelScope.launch {
            launch {
                getFormData()
                getTicketProperties()
                getGroupData()
            }
            launch {
                // This call launches its own coroutine and returns at once, so
                // getBrandFormDependencies starts before the dependencies are stored.
                getFieldDependencies()
                getBrandFormDependencies()
            }
            launch {
                getStatusData()
            }
        }
    }

    public fun getFieldDependencies() {
        viewModelScope.launch {
            try {
                val response: APIResponse = CreateTicketBL.getFieldDependencies()
                if (response.isSuccess()) {
                    // Reads the list under the "result" key, and a missing or unparseable list
                    // leaves fieldDependencies empty.
                    fieldDependencies = CustomJsonParser.parseJson<List<FieldDependencyModel>>(
                        response.data.toString(), "result"
                    ) ?: emptyList()
                } else {
                    handleApiException(response)
                }
            } catch (e: Exception) {
                // Any thrown exception becomes an error event with status 500 and an empty
                // message, and it carries the exception itself.
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("", 500, true, e))
            }
        }
    }

}
