package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.TicketContactGroup
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel to handle the actions of the ticket properties screen.
 * @property ticketId The ticket Id to load the form.
 * @param application The current application instance.
 */
class TicketPropertiesViewModel(
    private val ticketId: Int, application: Application,
) : AndroidViewModel(application) {
    /**
     * The screen starts in the loading state until the data has been fetched.
     */
    var ticketPropertiesUIState: TicketPropertiesState by mutableStateOf(TicketPropertiesState.TicketPropertiesLoadingState)
        private set

    /**
     * There is no replay or buffer, so an event emitted while nothing is collecting is dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    val uiEvent = _uiEvent.asSharedFlow()

    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    val formFields : StateFlow<List<FormFieldModel>> = _formFields.asStateFlow()

    var _originalFormFields : List<FormFieldModel> = emptyList()

    var dropDownItems : List<DropdownItemModel> = emptyList()

    var fieldDependencies : List<FieldDependencyModel> = emptyList()

    var brandFormDependencies: BrandFormDependency? = null

    var ticketProperties: TicketDetailsProperties? = null

    var selectedFormDetails: DropdownItemModel? = null

    var defaultRadioOptions : List<String> = listOf("Yes", "No")

    val _isUpdatingTicket = MutableStateFlow(false)
    val isUpdatingTicket : StateFlow<Boolean> = _isUpdatingTicket

    val _isTicketUpdated = MutableStateFlow(false)
    val isTicketUpdated : StateFlow<Boolean> = _isTicketUpdated

    val _isFormUpdated = MutableStateFlow(false)
    val isFormUpdated : StateFlow<Boolean> = _isFormUpdated

    var isMultiFormEnabled : Boolean = true

    val contactGroup = mutableStateOf<TicketContactGroup?>(null)


    /**
     * This is evaluated once when the ViewModel is built, so later changes to the settings are not
     * seen. If any part of the chain is null, it is false.
     */
    val restrictActionsOnClosedTickets: Boolean = GeneralSettingManager.settings?.generalSettings?.closedTicketStatusConfig?.needToCreateFollowUpTicketOnEndUserReply ?: false

    var isMyOrganizationTicket : Boolean = false

    /**
     * All four fields share id -1, so columnName is what tells them apart.
     */
    val defaultFields = listOf<FormFieldModel>(
        FormFieldModel(
            labelText = "Status",
            isCustomField = false,
            isRequired = false,
            isVisible = true,
            id = -1,
            columnName = "statusId",
            isEditable = true,
            type = "dropdown",
            isTicketFormField = false,
            isClearButtonVisible = true,
            isSystemField = true
        ),
        FormFieldModel(
            labelText = "Agent",
            isCustomField = false,
            isRequired = false,
            isVisible = true,
            id = -1,
            columnName = "agentId",
            isEditable = true,
            type = "dropdown",
            isTicketFormField = false,
            isClearButtonVisible = true,
            isSystemField = true
        ),
        FormFieldModel(
            labelText = "Group",
            isCustomField = false,
            isRequired = false,
            isVisible = true,
            id = -1,
            columnName = "groupId",
            isEditable = true,
            type = "dropdown",
            isTicketFormField = false,
            isClearButtonVisible = true,
            isSystemField = true
        ),
        FormFieldModel(
            labelText = "Form",
            isCustomField = true,
            isRequired = false,
            isVisible = true,
            id = -1,
            columnName = "ticketFormId",
            isEditable = true,
            type = "dropdown",
            isTicketFormField = true,
            isClearButtonVisible = false,
            isSystemField = true
        )
    )
    /**
     * Load the initial data for UIs like agent, group, status, and form dropdowns, along with the form fields and their values, to populate the ticket properties form.
     */
    fun loadInitialAPIData() {
        val generalsettings = GeneralSettingManager.settings
        // This is read once per call, before the coroutine starts. If the settings or the flag are
        // absent, it falls back to false.
        isMultiFormEnabled = generalsettings?.generalSettings?.isMultipleTicketFormEnabled ?: false
        viewModelScope.launch {
            loadDependencies()
            // This runs only after both dependency coroutines in loadDependencies have finished.
            getTicketProperties()
        }
    }

    fun loadTicketProperties() {
        viewModelScope.launch {
            // This refreshes only the ticket properties and reuses the dependencies already
            // loaded.
            getTicketProperties()
        }
    }

    // Loads field and brand form dependencies in parallel and waits for both.
    suspend fun loadDependencies(): Job = coroutineScope {
        launch {
            fetchFieldDependencies()
        }
        launch {
            fetchBrandFormDependencies()
        }
    }
}
