package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the state of the create-ticket form. The default fields read chat data once, when this
 * view model is constructed, so chat data set later does not reach them.
 */
class CreateTicketViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Compose state that starts as loading; only this class reassigns it, and composables that
     * read it recompose on each change.
     */
    var createTicketUIState: CreateTicketState by mutableStateOf<CreateTicketState>(CreateTicketState.CreateTicketLoadingState)
        private set
    /**
     * No replay or buffer, so an event emitted while nothing is collecting is dropped, and emit
     * suspends until current collectors take it.
     */
    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()
    val uiEvent = _uiEvent.asSharedFlow()
    /**
     * Collectors first receive an empty list, before any fields are set, so the UI must handle
     * having no fields.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    val formFields = _formFields.asStateFlow()
    var dropDownItems = emptyList<DropdownItemModel>()
    var fieldDependencies = emptyList<FieldDependencyModel>()


    // Configurable default radio options for boolean types
    var defaultRadioOptions = listOf("Yes", "No")

    /**
     * isCreatingTicket is the same flow typed as StateFlow, so every assignment here reaches its
     * collectors.
     */
    val _isCreatingTicket = MutableStateFlow(false)
    val isCreatingTicket: StateFlow<Boolean> = _isCreatingTicket
    var brandFormDependencies : BrandFormDependency ?= null
    var selectedFormDetails : DropdownItemModel ?= null
    var selectedFormId: Int = 0
    var isMultiFormEnabled : Boolean = true
    var isAnonymousUser = false
    var isSimpleContactForm = false
    var userName = ""
    var userEmail = ""

    /**
     * Only one job handle is kept; assigning a new one drops the reference to the previous job.
     */
    private var searchJob: Job? = null
    /**
     * Compose state starting false; reading it in a composable recomposes when it flips.
     */
    val hasLoadedDetails = mutableStateOf(false)


    // Attachment state for ticket creation
    var attachments = mutableStateListOf<FileUploadModel>()

    private  val phoneValidator =  PhoneNumberValidator()

    /**
     * StateFlow skips a value equal to the current one, so setting true twice notifies collectors
     * once. It must go back to false before another true is seen.
     */
    private val _ticketCreated = MutableStateFlow(false)
    val ticketCreated = _ticketCreated.asStateFlow()

    // Store created ticket response
    val createdTicket = MutableStateFlow<CreateTicketResponse?>(null)

    // Built-in fields of the default ticket form; name, email and phone are prefilled from the chat SDK data
    val defaultFields: List<FormFieldModel> = listOf(
        FormFieldModel(localizedLabel = "Form", isReadOnly = true, hidden = true, id = -1,
            name  = "ticketFormId", visibleToCustomer = true, type = "dropdown", isCustomField = false,
            isFormField = true),

        // Name field
        FormFieldModel(
            id = -2,
            localizedLabel = "Name",
            hidden = true,
            isReadOnly = true,
            name = "name",
            visibleToCustomer = true,
            type = "textbox",
            value = if (BoldDeskSupportSDK.isFromChatSDK()) BoldDeskSupportSDK.chatData?.name else "",
            isCustomField = false,
            translatedDescription = if (BoldDeskSupportSDK.isFromChatSDK()) BoldDeskSupportSDK.chatData?.name else "",
            isFormField = true
        ),

        // Email field
        FormFieldModel(
            id = -3,
            localizedLabel = "Email",
            hidden = true,
            isReadOnly = true,
            name = "emailAddress",
            visibleToCustomer = true,
            type = "textbox",
            value = if (BoldDeskSupportSDK.isFromChatSDK()) BoldDeskSupportSDK.chatData?.email else "",
            isCustomField = false,
            translatedDescription = if (BoldDeskSupportSDK.isFromChatSDK()) BoldDeskSupportSDK.chatData?.email else "",
            isFormField = true
        ),

        // Phone Number field
        FormFieldModel(
            id = -4,
            localizedLabel = "Phone Number",
            hidden = true,
            isReadOnly = true,
            name = "phoneNumber",
            visibleToCustomer = true,
            type = "numeric",
            value = if (BoldDeskSupportSDK.isFromChatSDK()) BoldDeskSupportSDK.chatData?.phoneNo else "",
            isCustomField = false,
            translatedDescription = if (BoldDeskSupportSDK.isFromChatSDK()) BoldDeskSupportSDK.chatData?.phoneNo else "",
            isFormField = true
        ),

        // Subject field
        FormFieldModel(
            id = -5,
            localizedLabel = "Subject",
            hidden = true,
            isReadOnly = true,
            name = "subject",
            visibleToCustomer = true,
            type = "textbox",
            isCustomField = false,
            isFormField = true
        ),

        // Description field
        FormFieldModel(
            id = -6,
            localizedLabel = "Description",
            hidden = true,
            isReadOnly = true,
            name = "description",
            visibleToCustomer = true,
            type = "textarea",
            isCustomField = false,
            isFormField = true
        ),

        // Attach File field
        FormFieldModel(
            id = -6,
            localizedLabel = "Attach File",
            hidden = false,
            isReadOnly = true,
            name = "file_upload",
            visibleToCustomer = true,
            type = "file_upload",
            isCustomField = false,
            isFormField = true
        )
    )

}
