package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.enums.RuleOperatorEnum
import com.evdevex.bolddeskmobileSDK.enums.RuleTypeEnum
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FileUploadModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.utils.PhoneNumberValidator
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState.CreateTicketLoadedState
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
        FormFieldModel(labelForCustomerPortal = "Form", fieldId = -1,
            apiName  = "ticketFormId", isVisibleInCustomerPortal = true, fieldControlName = "dropdown", isDefaultField = true),

        // Name field
        FormFieldModel(
            fieldId = -2,
            labelForCustomerPortal = "Name",
            apiName = "name",
            isVisibleInCustomerPortal = true,
            fieldControlName = "textbox",
            value = if (BoldDeskSDK.isFromChatSDK) BoldDeskSDK.chatData?.name else "",
            textValue = if (BoldDeskSDK.isFromChatSDK) BoldDeskSDK.chatData?.name else "",
            isDefaultField = true
        ),

        // Email field
        FormFieldModel(
            fieldId = -3,
            labelForCustomerPortal = "Email",
            apiName = "emailAddress",
            isVisibleInCustomerPortal = true,
            fieldControlName = "textbox",
            value = if (BoldDeskSDK.isFromChatSDK) BoldDeskSDK.chatData?.email else "",
            textValue = if (BoldDeskSDK.isFromChatSDK) BoldDeskSDK.chatData?.email else "",
            isDefaultField = true
        ),

        // Phone Number field
        FormFieldModel(
            fieldId = -4,
            labelForCustomerPortal = "Phone Number",
            apiName = "phoneNumber",
            isVisibleInCustomerPortal = true,
            fieldControlName = "numeric",
            value = if (BoldDeskSDK.isFromChatSDK) BoldDeskSDK.chatData?.phoneNo else "",
            textValue = if (BoldDeskSDK.isFromChatSDK) BoldDeskSDK.chatData?.phoneNo else "",
            isDefaultField = true
        ),

        // Subject field
        FormFieldModel(
            fieldId = -5,
            labelForCustomerPortal = "Subject",
            apiName = "subject",
            isVisibleInCustomerPortal = true,
            fieldControlName = "textbox",
            isDefaultField = true
        ),

        // Description field
        FormFieldModel(
            fieldId = -6,
            labelForCustomerPortal = "Description",
            apiName = "description",
            isVisibleInCustomerPortal = true,
            fieldControlName = "textarea",
            isDefaultField = true
        ),

        // Attach File field
        FormFieldModel(
            fieldId = -6,
            labelForCustomerPortal = "Attach File",
            apiName = "file_upload",
            isVisibleInCustomerPortal = true,
            fieldControlName = "file_upload",
            isDefaultField = true
        )
    )

    /**
     * Loads initial data and form fields.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            // Check if anonymous
            isAnonymousUser = AppConstants.authToken.isEmpty()

            // Check simple contact form
            isSimpleContactForm = GeneralSettingManager.settings?.contactUs?.isSimpleContactForm ?: true

            // Get user info from UserInfoManager
            if (!isAnonymousUser) {
                // A missing user or missing name or email leaves an empty string rather than null.
                this@CreateTicketViewModel.userName = UserInfoManager.userInfo?.name ?: ""
                this@CreateTicketViewModel.userEmail = UserInfoManager.userInfo?.email ?: ""
            }

            // Check multi form enabled
            isMultiFormEnabled = GeneralSettingManager.settings?.generalSettings?.isMultipleTicketFormEnabled ?: false

            // 1. Check if started from Chat SDK (Offline Flow)
            if (BoldDeskSDK.isFromChatSDK) {
                val chatOffline = BoldDeskSDK.chatData?.offlineSettings
                // Only the first offline form id is used. If there is none, selectedFormId keeps
                // whatever value it already had.
                val targetFormId = chatOffline?.formIds?.firstOrNull()
                if (targetFormId != null) {
                    selectedFormId = targetFormId
                }

                // A missing offline mode counts as 0. Only mode 3 loads the configured ticket
                // form, and every other value falls back to the simple contact form.
                val mode = chatOffline?.offlineSupportMode ?: 0
                when (mode) {
                    3 -> {
                        loadDependencies()
                        // loadDependencies suspends until both of its loaders finish, so the form
                        // fields are fetched only after the dependency data is in place.
                        getFormFields(selectedFormId)
                        return@launch
                    }
                    else -> {
                        // These flags override the values read from the general settings above, so
                        // the chat offline path always uses the simple contact layout.
                        isAnonymousUser = true
                        isSimpleContactForm = true
                        // The fields are set in a separate coroutine, so this returns before the
                        // fields are in place.
                        loadSimpleContactFormFields()
                        return@launch
                    }
                }
            }

            // 2. Regular Flow
            if (isSimpleContactForm) {
                loadSimpleContactFormFields()
            } else {
                // Load dependencies first
                loadDependencies()
                // Load form based fields
                loadFormBasedFields()
            }
        }
    }

    /**
     * Loads dependency data.
     * Both loaders are launched in parallel; the scope returns once both have completed.
     *
     * @return Job of the second loader
     */
    suspend fun loadDependencies(): Job = coroutineScope {
        // Launch both in parallel
        launch { loadFieldDependencies() }
        // The returned Job belongs to this second loader and has already completed, because
        // coroutineScope waits for both children before it returns.
        launch { loadBrandFormDependencies() }
    }

    /**
     * Loads simple contact form fields.
     *
     * - Anonymous users keep name, email and phone fields
     * - Registered users get those fields removed
     * - When started from the Chat SDK, only the contact, subject, description and file upload
     *   fields are kept, with values already entered carried over
     */
    fun loadSimpleContactFormFields() {
        viewModelScope.launch {
            try {
                // Build exclusion list based on user type
                val fieldsToExclude = mutableListOf("ticketFormId")
                
                // Anonymous users: Show name, email, phone (don't exclude)
                if (!isAnonymousUser) {
                    // These exclusions apply only outside the chat path. The chat branch keeps
                    // contact fields by name, whatever the user type.
                    fieldsToExclude.addAll(listOf("name", "emailAddress", "phoneNumber"))
                }
                
                // If started from Chat SDK, keep only the allowed fields
                if (BoldDeskSDK.isFromChatSDK) {
                    val targetApiNames = setOf(
                        "name",
                        "emailAddress",
                        "phoneNumber",
                        "subject",
                        "description",
                        "file_upload"
                    )
                    
                    // Index existing fields by API name to keep values already entered
                    val existingFields = _formFields.value.associateBy { it.apiName }
                    
                    // Field order follows defaultFields. A value already entered replaces the
                    // default only when it is non-null, so an empty string still overrides it.
                    val filteredFields = defaultFields
                        .filter { it.apiName in targetApiNames }
                        .map { defField ->
                            val existingField = existingFields[defField.apiName]
                            if (existingField != null) {
                                defField.copy(
                                    textValue = existingField.textValue ?: defField.textValue,
                                    value = existingField.value ?: defField.value
                                )
                            } else {
                                defField
                            }
                        }
                    
                    _formFields.value = filteredFields
                } else {
                    // Get default form fields with exclusions
                    _formFields.value = defaultFields.filter { it.apiName !in fieldsToExclude }
                }
                
                // The loaded state is built from the list just assigned, so the screen and
                // _formFields hold the same fields.
                createTicketUIState = CreateTicketState.CreateTicketLoadedState(_formFields.value)
            } catch (e: Exception) {
                // Any failure is reported as one error event with status 500 and the caught
                // exception attached.
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, e))
            }
        }
    }

    fun loadFormBasedFields() {
        viewModelScope.launch {

            // If multiform enabled.
            if (isMultiFormEnabled) {
                val selectdForm = brandFormDependencies?.formMappingDetails?.find {
                    brandFormDependencies?.defaultTicketFormId == it.formId
                }

                if (selectdForm != null) {
                    val formId = selectdForm.formId ?: 0
                    val portalLabel: String = selectdForm.labelForCustomerPortal ?: ""

                    selectedFormDetails = DropdownItemModel(formId, portalLabel)

                    val dropDownDetails = selectedFormDetails
                    // Stores into the selectedFormId property, not a local, so the read in the
                    // qualified expression below picks it up. If no mapping matches
                    // defaultTicketFormId, the property keeps whatever value it already had.
                    selectedFormId = dropDownDetails?.id ?: 0
                }
            }

            // This local shadows the selectedFormId property, which is why the property is read
            // through this@CreateTicketViewModel.
            val selectedFormId: Int = if (isMultiFormEnabled) {
                this@CreateTicketViewModel.selectedFormId
            } else {
                // Form id 0 is requested whenever multi-form is off.
                0
            }
            getFormFields(selectedFormId)
        }

    }

    suspend fun getFormFields(ticketFormId: Int) {
        createTicketUIState = CreateTicketState.CreateTicketLoadingState
        try {
            val response: APIResponse = withContext(Dispatchers.IO) {
                CreateTicketBL.getFormFields(ticketFormId)
            }
            if (response.isSuccess) {
                // Set as soon as the call succeeds, before parsing, so it stays true even if the
                // body yields no fields.
                hasLoadedDetails.value = true
                val jsonString = response.data.toString()
                // The field list sits under the "result" key of the response.
                val result: List<FormFieldModel>? = try {
                    val gson = Gson()
                    // Parses the body as a generic map and re-serialises only "result" into a
                    // typed list. A missing "result" gives null, and so an empty field list.
                    val jsonObject = gson.fromJson(jsonString, Map::class.java)
                    jsonObject!!["result"]?.let { targetJson ->
                        gson.fromJson<List<FormFieldModel>>(
                            gson.toJson(targetJson),
                            object : TypeToken<List<FormFieldModel>>() {}.type
                        )
                    }
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                // Any parse failure above leaves an empty form rather than an error state.
                val fields = result ?: emptyList()
                fields.forEach {
                    if (it.displayCondition != null) {
                        // A bad displayCondition string leaves parsedDisplayCondition null; the
                        // field itself is kept.
                        val data: DisplayCondition? = try {
                            Gson().fromJson<DisplayCondition>(
                                it.displayCondition,
                                object : TypeToken<DisplayCondition>() {}.type
                            )
                        } catch (e: JsonSyntaxException) {
                            println("Error parsing JSON: ${e.message}")
                            null
                        } catch (e: Exception) {
                            println("Unexpected error: ${e.message}")
                            null
                        }
                        it.parsedDisplayCondition = data
                    }

                    if (it.additionalFieldValidation != null) {
                        val data: AdditionalFieldValidation? = try {
                            Gson().fromJson<AdditionalFieldValidation>(
                                it.additionalFieldValidation,
                                object : TypeToken<AdditionalFieldValidation>() {}.type
                            )
                        } catch (e: JsonSyntaxException) {
                            println("Error parsing JSON: ${e.message}")
                            null
                        } catch (e: Exception) {
                            println("Unexpected error: ${e.message}")
                            null
                        }
                        it.parsedAdditionalFieldValidation = data
                    }

                    if (it.fieldControlName == FormFieldType.CHECKBOX.value)
                        // Only the exact, case-sensitive string "true" checks the box; null or any
                        // other default leaves it unchecked.
                        it.isChecked = it.defaultValue == "true"

                    if (it.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
                        it.textValue = if (it.defaultValue == "true") "Yes" else "No"
                        it.isChecked = it.defaultValue.toBoolean()
                    }
                }

                // The form-based path shows just the fetched fields; defaultFields serve the simple contact form.
                _formFields.value = fields

                // Signed-in users outside the chat SDK don't need the name, email and phone fields.
                if (!isAnonymousUser && !BoldDeskSDK.isFromChatSDK) {
                    _formFields.value = _formFields.value.filterNot { field ->
                        field.apiName in listOf(
                            "name",
                            "emailAddress",
                            "phoneNumber"
                        )
                    }
                }

                // The chat SDK doesn't show the form selector.
                if (BoldDeskSDK.isFromChatSDK) {
                    _formFields.value = _formFields.value.filterNot { field ->
                        field.apiName == FormFieldAPIName.form.value
                    }
                } else {
                    if (isMultiFormEnabled) {
                        val formDropDownField =
                            _formFields.value.find { it.apiName == FormFieldAPIName.form.value }
                        // Sets the selector's initial item even when the next step hides it, so
                        // selectedFormDetails stays the chosen form.
                        formDropDownField?.selectedDropdownItem = selectedFormDetails
                        // With exactly one form mapping there is nothing to choose, so the
                        // selector is dropped.
                        if (brandFormDependencies?.formMappingDetails?.size == 1) {
                            _formFields.value = _formFields.value.filterNot { field ->
                                field.apiName == FormFieldAPIName.form.value
                            }
                        }
                    } else {
                        _formFields.value = _formFields.value.filterNot { field ->
                            field.apiName == FormFieldAPIName.form.value
                        }
                    }
                }

                // These run after all filtering, so they only touch fields that remain in the
                // list.
                setDefaultValuesInFormFields()
                applyDisplayConditionInitially()
                updateEmailPhoneMandatoryState()

                createTicketUIState = CreateTicketState.CreateTicketLoadedState(_formFields.value)
            } else {
                handleApiException(response)
            }
        } catch (e: Exception) {
            // Every exception, including network and IO failures, is reported with code 500 and an
            // empty message.
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    "",
                    500,
                    true,
                    e,
                )
            )
        }
    }

    /**
     * This method loads the field dependencies.
     */
    suspend fun getFieldDependencies() {
        try {
            val detailsResponse = withContext(Dispatchers.IO) {
                CreateTicketBL.getFieldDependencies()
            }
            if (detailsResponse.isSuccess) {
                // The flag is set on any success, even when the result parses to nothing and the
                // list falls back to empty.
                hasLoadedDetails.value = true
                fieldDependencies = CustomJsonParser.parseJson<List<FieldDependencyModel>>(
                    detailsResponse.data.toString(),
                    "result"
                ) ?: emptyList()
            } else {
                handleApiException(detailsResponse)
            }
        } catch (ex: Exception) {
            // Any failure here, including from internetCheck, becomes a 500 error event with an
            // empty message and the exception attached.
            _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, ex))
        }
    }

    /**
     * This method gets the brand form dependencies
     */
    suspend fun getBrandFormDependencies() {
        try {
            val detailsResponse = withContext(Dispatchers.IO) {
                CreateTicketBL.getBrandFormDependencies()
            }
            if (detailsResponse.isSuccess) {
                // Unlike the field dependencies, a result that doesn't parse leaves this null
                // rather than an empty default.
                brandFormDependencies = CustomJsonParser.parseJson<BrandFormDependency>(
                    detailsResponse.data.toString(),
                    "result"
                )
            } else {
                handleApiException(detailsResponse)
            }
        } catch (ex: Exception) {
            _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, ex))
        }
    }

    /**
     * Function handling the response based on status code and emit the event.
     */
    suspend fun handleApiException(
        apiResponse: APIResponse,
        isCreateTicketAPI: Boolean = false
    ) {
        // These checks match exception names in the response text, so they run before the status
        // code checks. A cancelled request emits no event at all.
        if (apiResponse.data.toString().contains("CancellationException")) {
            // Cancelled requests are ignored
        } else if (apiResponse.data.toString().contains("SocketTimeoutException")) {
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    getApplication<Application>().getString(R.string.somethingWentWrong),
                    apiResponse.statusCode
                )
            )
        } else if (apiResponse.statusCode == 500) {
            // A 500 body is read as ServerExceptionMessage. If it has no message, the generic
            // string resource is used.
            val exceptionResponse = CustomJsonParser.parseJson<ServerExceptionMessage>(
                apiResponse.data.toString()
            )
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    exceptionResponse?.Message
                        ?: getApplication<Application>().getString(R.string.somethingWentWrong),
                    apiResponse.statusCode
                )
            )
        } else {
            if (isCreateTicketAPI) {
                val exceptionResponse = CustomJsonParser.parseJson<ExceptionMessage>(
                    apiResponse.data.toString()
                )
                if (exceptionResponse != null) {
                    if (!exceptionResponse.errors.isNullOrEmpty()) {
                        val updatedFormFields = _formFields.value.toMutableList()
                        exceptionResponse.errors?.forEach { (fieldName, errorMessage) ->
                            if (errorMessage.isNotEmpty()) {
                                // Every field whose apiName matches gets the message, not only the
                                // first. A server error keyed "emailId" also goes to the
                                // "emailAddress" field.
                                updatedFormFields.forEachIndexed { index1, formField ->
                                    val isEmailAddressField = fieldName == "emailId" &&
                                            formField.apiName == "emailAddress"
                                    if (formField.apiName == fieldName || isEmailAddressField) {
                                        updatedFormFields[index1] = formField.copy(
                                            errorInField = errorMessage
                                        )
                                    }
                                }
                            }
                        }
                        // The list is assigned before the loaded state is built from
                        // _formFields.value, so that state carries the new per-field errors.
                        _formFields.value = updatedFormFields
                        createTicketUIState = CreateTicketState.CreateTicketLoadedState(
                                _formFields.value
                            )
                        // The field errors are applied first, then the overall message is emitted
                        // as well.
                        _uiEvent.emit(
                            CreateTicketEvent.CreateTicketErrorEvent(
                                exceptionResponse.message,
                                apiResponse.statusCode
                            )
                        )
                    } else {
                        _uiEvent.emit(
                            CreateTicketEvent.CreateTicketErrorEvent(
                                exceptionResponse.message,
                                apiResponse.statusCode
                            )
                        )
                    }
                } else {
                    // Used when the body doesn't parse as ExceptionMessage. The fixed text is sent
                    // with the original status code.
                    _uiEvent.emit(
                        CreateTicketEvent.CreateTicketErrorEvent(
                            "Failed to parse error response.",
                            apiResponse.statusCode
                        )
                    )
                }
            } else {
                val exceptionResponse = CustomJsonParser.parseJson<ExceptionMessage>(
                    apiResponse.data.toString()
                )
                val message = if (exceptionResponse != null) {
                    // For calls other than ticket creation, the parsed errors are only folded into
                    // one message and no field is marked.
                    exceptionResponse.getErrorMessage()
                } else {
                    // Default message when the error response can't be parsed
                    getApplication<Application>().getString(R.string.somethingWentWrong)
                }
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        message,
                        apiResponse.statusCode
                    )
                )
            }
        }
    }

    /**
     * Sets default values for form fields and applies associated dependencies.
     *
     * This function pre index the form fields that have default values,
     * updates them with the appropriate `DropdownItemModel`, and applies any linked dependencies.
     *
     * If no form fields have default values, the function exits early to avoid unnecessary processing otherwise calls applyFieldDependencies
     *
     * @see _formFields
     * @see DropdownItemModel
     *
     */
    suspend fun setDefaultValuesInFormFields() {
        // If no form fields have default values, exit early
        val formFieldWithDefaultValues =
            _formFields.value.toMutableList().filter { it.fieldControlName == FormFieldType.DROPDOWN.value && !it.defaultValue.isNullOrEmpty() }
        // Only dropdowns with a non-empty default are considered.
        if (formFieldWithDefaultValues.isEmpty()) return



        // --- 1. Build relevant DAG for fields that actually have defaults ---
        val targetNames = formFieldWithDefaultValues.mapNotNull { it.apiName }.toSet()

        val adj = mutableMapOf<String, MutableList<String>>()      // Edges: parent -> [children...]
        fieldDependencies.forEach { dep ->
            val p = dep.parentField.apiName
            val c = dep.childField.apiName
            adj.getOrPut(p) { mutableListOf() }.add(c)
        }

        // --- 2. Quick lookup of field by name ---
        val nameToField = _formFields.value.associateBy { it.apiName }

        // --- 3. DFS traversal to collect only those reachable & relevant (post-order gives correct order) ---
        val visited = mutableSetOf<String>()
        // This holds the names on the current DFS path. Meeting one of them again means a back
        // edge, so there is a cycle.
        val temp = mutableSetOf<String>()          // for cycle detection
        val postOrder = mutableListOf<FormFieldModel>()
        var hasCycle = false

        // Depth-first visit; a node met again while still on the current path marks a cycle
        fun visitNode(name: String) {
            // Once a cycle is found, every remaining visit stops. Visited names are skipped, so a
            // child shared by several parents, or listed twice, is emitted once.
            if (hasCycle || name in visited) return
            if (name in temp) {
                hasCycle = true
                return
            }
            temp.add(name)
            adj[name]?.forEach { child -> visitNode(child) }
            temp.remove(name)
            visited.add(name)
            // Fields without defaults are walked but not emitted. A chain A -> X -> B still yields
            // A before B even though X is skipped.
            if (name in targetNames) {
                nameToField[name]?.let { postOrder.add(it) }
            }
        }

        // Only start DFS from nodes we care about (default-value nodes)
        for (startName in targetNames) {
            visitNode(startName)
        }

        // With a cycle the order is undefined, so defaults are applied in the filtered list order
        // instead.
        val orderedFields: List<FormFieldModel> =
            if (hasCycle) {
                // DAG contract violated — fall back to original list order
                formFieldWithDefaultValues // safe fallback
            } else {
                // Post-order emits a child before its parent, so reversing it puts parents first.
                // For edges A -> B with both defaulted, postOrder is [B, A] and the defaults are
                // applied A then B. Each parent's dependencies therefore run before its child's
                // default is looked up.
                postOrder.reversed()
            }

        // Apply each default value in dependency order
        orderedFields.forEach { item ->
            val index = _formFields.value.indexOfFirst { it.apiName == item.apiName }
            if (index == -1) return@forEach // Field not found , continue

            // Fetch all available items for the dropdown field
            val items = getAllFieldItems(index)

            // Find the item that matches the default value ID
            val selected = items.find { it.id.toString() == item.defaultValue  }

            // Update UI with the selected item initially
            val currentList = _formFields.value.toMutableList()
            // If no item id matches the default, both selectedItem and fieldItems become null.
            currentList[index] = currentList[index].copy(
                selectedDropdownItem = selected, // single updated model
                selectedFieldItem = selected?.let { FieldItem(id = it.id, name = it.name) }
            )
            // The new list is published first so that applyFieldDependencies sees this selection.
            // It also receives the updated element rather than the stale item.
            _formFields.value = currentList
            applyFieldDependencies(_formFields.value[index])

        }


    }

    /**
     * Applies display conditions to form fields based on their dependencies on other fields.
     *
     * This function iterates through the form fields and checks if each field has a display condition.
     * If a field has a display condition, it identifies linked fields that match the field's display condition
     * dependencies and applies the show/hide logic based on those linked fields.
     * Additionally, if the field is a dropdown and has a default value, its dependencies are applied
     * through `applyFieldDependencies`. Finally the dependencies of the brand field are applied.
     *
     * @see FormFieldModel
     * @see FormFieldType.DROPDOWN for checking dropdown fields.
     */
    fun applyDisplayConditionInitially() {
        // Iterate over fields with displayCondition and apply logic
        _formFields.value.indices.forEach { index ->
            val field = _formFields.value[index]
            val displayConditionsLinkedFields = _formFields.value.filter {
                // A field with no parsed condition or no rules gets an empty linked list.
                field.parsedDisplayCondition?.rules?.any { rule -> rule.field == it.apiName } == true
            }
            showHideFieldBasedOnDisplayCondition(field, displayConditionsLinkedFields)

            // Field with defaultValue need to pre index
            if (field.fieldControlName == FormFieldType.DROPDOWN.value && !field.defaultValue.isNullOrEmpty()) {
                applyFieldDependencies(field)
            }
        }

        val brandFieldModel = DropdownItemModel(
            id = brandFormDependencies?.brandId ?: 0,
            name = brandFormDependencies?.brandName ?: ""
        )

        // In the chat SDK flow the option id comes from the chat offline settings, and chat data
        // is asserted non-null. Any missing id falls back to 0.
        val brandOptionId = if (BoldDeskSDK.isFromChatSDK)
            BoldDeskSDK.chatData!!.offlineSettings?.brandOptionId ?: 0
        else brandFormDependencies?.fieldOptionId ?: 0

        // Fake a FieldItem for one selected item
        val brandfieldItem = FieldItem(
            id = brandOptionId,
            name = brandFormDependencies?.brandName ?: ""
        )

        // This brand model is built only to drive dependencies and is never added to _formFields.
        // A brandId of 5 gives defaultValue "5".
        val brandItem = FormFieldModel(
            "Brand", null, true, false, 1L, "brandId", true,
            fieldControlName = "dropdown",
            defaultValue = (brandFormDependencies?.brandId ?: 0).toString(),
            selectedDropdownItem = brandFieldModel,
            selectedFieldItem = brandfieldItem,
        )
        applyFieldDependencies(brandItem)
    }

    fun applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField: FormFieldModel) {
        for (field in _formFields.value) {
            // Field with display condition based on the selected formfield need to be applied
            if (field.parsedDisplayCondition != null && field.parsedDisplayCondition?.rules?.isNotEmpty() == true &&
                field.parsedDisplayCondition?.rules?.any { it.field == selectedFormField.apiName } == true
            ) {
                // Collects every field the rules mention, not only the selected one, so the whole
                // condition is evaluated again.
                val displayConditionLinkedFields =
                    _formFields.value.filter { linkedField ->
                        field.parsedDisplayCondition?.rules?.any { rule ->
                            rule.field == linkedField.apiName
                        } == true
                    }
                showHideFieldBasedOnDisplayCondition(
                    field,
                    displayConditionLinkedFields,
                )
            }
        }
        // Dependencies run after display conditions, so visibility is decided on the selection
        // before child items are filtered.
        if (selectedFormField.fieldControlName == FormFieldType.DROPDOWN.value) {
            // Field dependencies will work only for dropdown fields
            applyFieldDependencies(selectedFormField)
        }
    }

    /**
     * Display conditions
     * Hide or show fields based on display condition
     */
    fun showHideFieldBasedOnDisplayCondition(
        field: FormFieldModel,
        displayConditionsLinkedFields: List<FormFieldModel>,
    ) {
        // A field is visible only when every linked field satisfies its rule; a linked field with
        // no matching rule counts as passing, and an empty linked list leaves the field visible.
        field.isVisible =
            displayConditionsLinkedFields.all { linkedField ->
                val rule =
                    field.parsedDisplayCondition?.rules?.firstOrNull { rule ->
                        rule.field == linkedField.apiName
                    } ?: return@all true
                when (rule.type) {
                    RuleTypeEnum.LONG.value -> {
                        // A hidden linked field fails the rule whatever the operator, so
                        // OperatorNotIn is not satisfied by a hidden parent.
                        if (!linkedField.isVisible) return@all false
                        when (rule.operator) {
                            RuleOperatorEnum.OperatorIn.value -> {
                                // With no selection the id becomes the string "null", so
                                // OperatorIn fails and OperatorNotIn passes unless the rule values
                                // contain "null".
                                rule.value.contains(linkedField.selectedFieldItem?.id.toString())
                            }

                            RuleOperatorEnum.OperatorNotIn.value -> {
                                !rule.value.contains(linkedField.selectedFieldItem?.id.toString())
                            }

                            else -> false
                        }
                    }

                    RuleTypeEnum.LIST_OF_LONG.value -> {
                        // An empty selection fails both operators, so OperatorNotIn needs at least
                        // one selected item.
                        if (!linkedField.isVisible ||
                            linkedField.selectedFieldItems.isEmpty()
                        ) {
                            return@all false
                        }
                        val selectedIds = linkedField.selectedFieldItems.map { it.id.toString() }.toSet()
                        when (rule.operator) {
                            // OperatorIn passes if any rule value is selected, e.g. values
                            // ["1","5"] with selected {5,7} passes.
                            RuleOperatorEnum.OperatorIn.value -> rule.value.any { it in selectedIds }
                            // OperatorNotIn passes only if no rule value is selected; with values
                            // ["1","5"] and selected {5,7} it fails.
                            RuleOperatorEnum.OperatorNotIn.value -> rule.value.none { it in selectedIds }
                            else -> false
                        }
                    }

                    else -> {
                        // Any other rule type is treated as a checkbox: the first rule value is
                        // matched to "true" ignoring case, and a missing value counts as false.
                        val ruleValue = rule.value.firstOrNull()?.equals("true", ignoreCase = true) ?: false
                        ruleValue == linkedField.isChecked &&
                            linkedField.isVisible
                    }
                }
            }
    }

    /**
     * Field dependencies
     * Used to filter only selected form fieldItems based on selected parent fieldItems
     */
    fun applyFieldDependencies(selectedFormField: FormFieldModel) {
        // Changes go into a copy and are published once at the end, so collectors see a single
        // update.
        val updatedFormFields = _formFields.value.toMutableList()
        // Iterate through the field dependencies to determine which child items should be displayed based on the selected parent field's items
        for (dependency in fieldDependencies) {
            // Check if the dependency's parent field matches the selected parent field
            if (dependency.parentField.apiName == selectedFormField.apiName) {
                var childOptions: List<FieldItem>? = null
                var filteredChildOptions: List<FieldItem> = emptyList()
                // Find the corresponding child field in the current form
                for (index in 0 until updatedFormFields.size) {
                    val field = updatedFormFields[index]
                    if (dependency.childField.apiName == field.apiName) {
                        childOptions = dependency.childOptions
                        // Filter child items based on whether they are contained the selectedparent items by their IDs
                        for (dependencyField in dependency.dependencyMapping) {
                            // Check if the dependency field's parent field has item matches the current field's selected item
                            if (selectedFormField.selectedFieldItem != null &&
                                dependencyField.parentFieldOptionId == selectedFormField.selectedFieldItem?.id
                            ) {
                                // Only read-only-free items listed for the matching parent option
                                // are kept; if several mappings match, the last one wins.
                                filteredChildOptions =
                                    dependency.childOptions.filter { item ->
                                        item.isReadOnly == false && item.id in dependencyField.childFieldOptionId
                                    }
                            }
                        }
                        // When no mapping matches, or the filter leaves nothing, the child shows
                        // all of its options instead of an empty list.
                        if (filteredChildOptions.isEmpty()) {
                            filteredChildOptions = dependency.childOptions
                        }
                        val updatedField =
                            when (field.fieldControlName) {
                                FormFieldType.DROPDOWN.value -> {
                                    // Check if the current item of the field is in filtered items, if yes then set it as selected in filtered items or else it should be null.
                                    val isContainsInChildOptions =
                                        if (field.selectedFieldItem != null) {
                                            filteredChildOptions.any { item -> item.id == field.selectedFieldItem?.id }
                                        } else {
                                            false
                                        }
                                    // A previous selection is kept only if it is still among the
                                    // filtered options, otherwise both selection fields are
                                    // cleared.
                                    val selectedItem = if (isContainsInChildOptions) field.selectedFieldItem else null
                                    field.copy(
                                        selectedDropdownItem =
                                            if (isContainsInChildOptions) {
                                                field.selectedDropdownItem
                                            } else {
                                                null
                                            },
                                        fieldItems = filteredChildOptions,
                                        selectedFieldItem = selectedItem,
                                        isItemsDisplayedBasedOnFieldDependency = true,
                                    )
                                }

                                FormFieldType.MULTISELECT.value -> {
                                    // A multiselect keeps only the selected items still present in
                                    // the filtered options, which may leave it empty.
                                    val selectedItems =
                                        field.selectedFieldItems.filter { item ->
                                            filteredChildOptions.any { it.id == item.id }
                                        }

                                    // Check if any of the current selected item of the field is in filtered items, if yes then set it as selected in filtered items or else it should be null.
                                    field.copy(
                                        selectedFieldItems = selectedItems,
                                        selectedDropdownItems =
                                            field.selectedFieldItems
                                                .filter { item ->
                                                    filteredChildOptions.any { it.id == item.id }
                                                }.map { item ->
                                                    DropdownItemModel(
                                                        id = item.id,
                                                        name = item.name,
                                                    )
                                                },
                                        fieldItems = filteredChildOptions,
                                        isItemsDisplayedBasedOnFieldDependency = true,
                                    )
                                }

                                else -> {
                                    // Other field types only get the filtered child items
                                    field.copy(
                                        isItemsDisplayedBasedOnFieldDependency = true,
                                        fieldItems = filteredChildOptions,
                                    )
                                }
                            }
                        // The updated copy replaces the field at the same index, so field order is
                        // unchanged.
                        updatedFormFields[index] = updatedField
                    }
                }
            }
        }
        _formFields.value = updatedFormFields.toList()
    }

    /**
     * Fills the dropdown items from the formfield's items when they are displayed based on field dependency.
     *
     * @param selectedFormField The formfield whose items are shown.
     * @return `true` if items are successfully populated for the formfield, `false` otherwise.
     */
    fun isItemsDisplayedBasedOnParentField(selectedFormField: FormFieldModel): Boolean {
        var isItemsAdded = false
        // When the flag is false, dropDownItems keeps its previous value and false is returned.
        if (selectedFormField.isItemsDisplayedBasedOnFieldDependency) {
            dropDownItems =
                selectedFormField.fieldItems.map { item ->
                    DropdownItemModel(
                        id = item.id,
                        name = item.name,
                    )
                }
            isItemsAdded = true
        }
        return isItemsAdded
    }

    /**
     * Retrieves the list of items for a specific form field's dropdown/selection list.
     *
     * This function identifies the field type (Priority, Form, Lookup, or Dynamic)
     * and delegates to the corresponding helper function to fetch and filter items.
     *
     * @param index The index of the form field in the `_formFields` list.
     * @param searchedText Optional text to filter the resulting list items.
     * @return A list of [DropdownItemModel] representing the field's options.
     */
    suspend fun getAllFieldItems(index: Int,searchedText: String = ""): List<DropdownItemModel> {

        // Throws IndexOutOfBoundsException if index is outside the current _formFields snapshot,
        // and nothing here catches it, so callers must pass an index from the same list.
        val selectedFormField: FormFieldModel = this@CreateTicketViewModel._formFields.value[index]

        // Branch order matters: the priority and form apiName checks come before the LOOKUP
        // control check, so those two fields never go to the lookup path.
        return when{

            selectedFormField.apiName == FormFieldAPIName.priority.value ->{
                getPriorityFieldItems(selectedFormField,searchedText)
            }

            selectedFormField.apiName == FormFieldAPIName.form.value ->{

                getFormCollections(searchedText)
            }
            selectedFormField.fieldControlName == FormFieldType.LOOKUP.value->{
                getLookUpFields(selectedFormField,searchedText)
            }
            else -> {
                getDynamicFieldItems(selectedFormField,searchedText)
            }
        }

    }

    /**
     * Retrieves the available form collections based on brand settings.
     *
     * @param searchedText Optional text to filter the form list.
     * @return A list of [DropdownItemModel] representing the available forms.
     */
    suspend fun getFormCollections(searchedText: String): List<DropdownItemModel> {
        try {
            val formCollections: List<DropdownItemModel>
            // Cleared first so that if the mapping throws, dropDownItems is left empty instead of
            // holding the previous field's items.
            dropDownItems = emptyList()
            // A null brandFormDependencies or formMappingDetails gives an empty list, and a
            // mapping with no formId gets id 0.
            var defaultForm = this.brandFormDependencies?.formMappingDetails?.map { formMapping ->
                DropdownItemModel(
                    id = formMapping.formId ?: 0,
                    name = formMapping.labelForCustomerPortal ?: ""
                )
            } ?: emptyList()

            // Apply case-insensitive search filter if a query is provided.
            if (searchedText.isNotEmpty()) {
                // For example, "sup" matches "Support Form".
                formCollections = defaultForm.filter {
                    it.name.contains(searchedText, ignoreCase = true)
                }
            } else {
                formCollections = defaultForm
            }
            dropDownItems = formCollections
            return dropDownItems
        } catch (renderException: Exception) {
            // With no subscribers and no buffer, this event is dropped.
            _uiEvent.emit(
                CreateTicketEvent.CreateTicketErrorEvent(
                    "", 500, true, renderException
                )
            )
        }
        // Reached only after an exception.
        return emptyList()
    }

    suspend fun getLookUpFields(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        // Cancel the previous search operation if active
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            // This request is the one the next search cancels; every call waits 100 ms before
            // any lookup runs, so a newer search cancels it before the request is sent.
            searchJob = coroutineContext.job
            delay(100)
            try {
                val configurations = selectedFormField.parsedLookUpFieldConfiguration
                // "conditions" is null when the field has no parsed lookup configuration.
                val payload = mapOf(
                    "conditions" to configurations?.conditions,
                    "filter" to searchedText
                )

                // Items tied to a parent field are filtered from the cached list locally; no
                // request is sent.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if (searchedText.isEmpty()) {
                        return@withContext dropDownItems
                    } else {
                        // Case-insensitive substring match, so "ann" matches "Joanna".
                        var lookUpItemList = dropDownItems.filter {
                            it.name.contains(
                                searchedText,
                                true
                            )
                        }
                        return@withContext lookUpItemList
                    }
                } else {
                    val lookUpFieldsResponse = CreateTicketBL.getLookUpFieldItems(
                        selectedFormField.apiName ?: "",
                        payload
                    )
                    if (lookUpFieldsResponse.isSuccess) {
                        // Cleared before parsing, so if parsing throws, the cached list is left
                        // empty rather than holding results from an earlier search.
                        dropDownItems = emptyList()
                        // Parse the result from the response data
                        val result =
                            CustomJsonParser.parseJson<List<LookUpFieldModel>>(
                                lookUpFieldsResponse.data.toString(),
                                "result"
                            ) ?: emptyList()

                        // Map the result to DropdownItemModel
                        dropDownItems = result.map {
                            DropdownItemModel(
                                id = it.id,
                                name = it.name,
                                subtitle = it.email
                            )
                        }
                        return@withContext dropDownItems
                    } else {
                        // On an unsuccessful response, the cached list keeps its previous items.
                        handleApiException(lookUpFieldsResponse)
                        return@withContext emptyList()
                    }
                }
            } catch (e: Exception) {
                // Any exception becomes an error event with code 500, and callers get an empty
                // list instead of the exception.
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        "", 500, true,
                        e
                    )
                )
                return@withContext emptyList<DropdownItemModel>()
            }
        }
    }

    // Cancels any running search, then looks up the dropdown items on the IO dispatcher.
    suspend fun getDynamicFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            searchJob = coroutineContext.job
            try {
                // Parent-dependent items are already cached, so they are matched locally by
                // case-insensitive substring instead of calling the API. Empty text returns the
                // whole cache.
                return@withContext if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if (searchedText.isEmpty())
                        dropDownItems
                    else
                        dropDownItems.filter { it.name.contains(searchedText, ignoreCase = true) }

                } else {
                    // A field without an apiName is queried with an empty name.
                    val apiResponse =
                        CreateTicketBL.getDynamicFieldItems(selectedFormField.apiName ?: "", searchedText)
                    if (apiResponse.isSuccess) {
                        // The cache is cleared before parsing so that a parse exception leaves it
                        // empty rather than holding the previous field's items.
                        dropDownItems = listOf()
                        (CustomJsonParser.parseJson<List<DynamicFieldModel>>(
                            "${apiResponse.data}",
                            "result"
                        ) ?: listOf()).map {
                            DropdownItemModel(
                                it.id,
                                it.name
                            )
                        }
                            .apply {
                                dropDownItems = this
                            }
                        // Returns the newly cached list, so later parent-based searches filter
                        // exactly these items. A null parse result caches and returns an empty
                        // list.
                        dropDownItems
                    } else {
                        // On a failed response the cache stays empty and the caller gets no items.
                        handleApiException(apiResponse)
                        listOf()
                    }
                }
            } catch (e: Exception) {
                // Any exception becomes an error event with code 500, and the caller gets an empty
                // list instead of the exception.
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, e))
                listOf()
            }
        }
    }

    suspend fun getPriorityFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob ?.cancel()
        return withContext(Dispatchers.IO) {
            searchJob = coroutineContext.job
            try {
                return@withContext if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if (searchedText.isEmpty())
                        dropDownItems
                    else
                        dropDownItems.filter { it.name.contains(searchedText, ignoreCase = true) }
                } else {
                    // Unlike dynamic fields, priorities are fetched by search text alone, with no
                    // field apiName.
                    val apiResponse = CreateTicketBL.getPriorityItems(searchedText)
                    if (apiResponse.isSuccess) {
                        dropDownItems = listOf()
                        (CustomJsonParser.parseJson<List<BasicFieldModel>>(
                            "${apiResponse.data}",
                            "result"
                        ) ?: listOf()).map {
                            DropdownItemModel(
                                it.id,
                                it.name
                            )
                        }
                            .apply {
                                dropDownItems = this
                            }
                        dropDownItems
                    } else {
                        handleApiException(apiResponse)
                        listOf()
                    }
                }
            } catch (e: Exception) {
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("", 500, true, e))
                listOf()
            }
        }
    }

    /**
     * Replaces the selection of the multiselect at index. The items are stored both as
     * DropdownItemModel for display and as FieldItem for rule and dependency checks.
     */
    fun updateMultiSelectItems(selectedItems: List<DropdownItemModel>, index: Int) {
        val formField = _formFields.value.toMutableList()
        var selectedFormField = formField[index]
        val selectedFormFieldItems =
            selectedItems.map { FieldItem(id = it.id, name = it.name) }
        selectedFormField = selectedFormField.copy(
            selectedDropdownItems = selectedItems,
            selectedFieldItems = selectedFormFieldItems
        )
        // A field that is required, visible in the portal and currently visible is valid only with
        // at least one item. Every other multiselect is valid. Setting isValid on the copy works
        // because it is a property assigned after construction.
        selectedFormField.isValid =
            if (selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
                selectedItems.isNotEmpty()
            } else {
                true
            }
        if (selectedItems.isNotEmpty()) {
            // Picking any item clears an error message that came from the server. An empty
            // selection keeps the old message.
            selectedFormField.errorInField = null
        }
        formField[index] = selectedFormField
        _formFields.value = formField.toList()
        // The new list is published before conditions run, because that method reads
        // _formFields.value and must see the new selection.
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)
        createTicketUIState = CreateTicketLoadedState(_formFields.value)
    }

    /**
     * Updates the selected item for a single-select dropdown field and applies any field dependencies.
     *
     * This function performs the following actions:
     * 1. Creates a mutable copy of the `_formFields` list.
     * 2. Updates the `selectedDropdownItem` and `selectedFieldItem` properties of the form field at the specified `index`.
     * 3. Sets the `isValid` flag based on whether the field is required and visible in the customer portal, and if a value is selected.
     * 4. Clears any existing error messages if a value is selected.
     * 5. Calls `applyFieldDisplayConditionAndDependencyOnSelectedField` to handle any logic that depends on the newly selected item.
     * 6. Updates the `createTicketUIState` to reflect the changes.
     *
     * @param selectedItem The `DropdownItemModel` representing the selected item. Can be `null` to clear the selection.
     * @param index The index of the form field in the `_formFields` list to be updated.
     */
    fun updateSingleSelectItem(selectedItem: DropdownItemModel?, index: Int) {
        val formFieldList = _formFields.value.toMutableList()
        val selectedFormFieldItem =
            selectedItem?.let { FieldItem(id = it.id, name = it.name) }
        // Passing null clears both selection properties. A required field then becomes invalid,
        // but any earlier error message is kept.
        val selectedFormField = formFieldList[index].copy(
            selectedDropdownItem = selectedItem,
            selectedFieldItem = selectedFormFieldItem
        )
        selectedFormField.isValid =
            if (selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
                selectedItem != null
            } else {
                true
            }
        if (selectedItem != null) {
            selectedFormField.errorInField = null
        }
        formFieldList[index] = selectedFormField
        _formFields.value = formFieldList.toList()
        // The copy just stored in the list is what gets passed on, so applyFieldDependencies
        // filters children against the new id.
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)
        createTicketUIState = CreateTicketLoadedState(_formFields.value)

        // Changing the form selector reloads the fields for that form. Clearing it passes 0.
        if (selectedFormField.apiName == FormFieldAPIName.form.value) {
            updateSelectedForm(selectedItem?.id ?: 0)
        }
    }

    /**
     * Updates the value of a radio button field in the form.
     *
     * This function finds the corresponding form field in the `_formFields` list based on the provided `index`,
     * updates its value with the given `value` and refreshes its validity and the UI state.
     *
     * @param index The index of the form field in the `_formFields` list to be updated.
     * @param value The new string value of the radio button selection.
     */
    fun updateRadioButtonValue(index: Int, value: String) {
        val formField = _formFields.value.toMutableList()
        // textValue and isChecked are kept in step. As with the checkbox update, display
        // conditions and dependencies are re-run after a radio change.
        val selectedFormField = formField[index].copy(
            textValue = value,
            isChecked = value == "Yes"
        )
        // A required and visible radio field counts as valid only when "Yes" is chosen, so
        // choosing "No" leaves it invalid.
        selectedFormField.isValid =
            if (selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
                value == "Yes"
            } else {
                true
            }
        formField[index] = selectedFormField
        _formFields.value = formField
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)
        createTicketUIState = CreateTicketLoadedState(_formFields.value)
    }

    /**
     * Updates the value of a checkbox field in the form.
     *
     * This function finds the corresponding form field in the `_formFields` list based on the provided `index`,
     * updates its checked state, refreshes its validity and applies the display conditions and dependencies
     * linked to it.
     *
     * @param index The index of the form field in the `_formFields` list to be updated.
     * @param isChecked The new checked state of the checkbox.
     */
    fun updateCheckboxValue(index: Int, isChecked: Boolean) {
        val formField = _formFields.value.toMutableList()
        val selectedFormField = formField[index].copy(
            isChecked = isChecked
        )
        // A required and visible checkbox is valid only while it is checked. The conditions that
        // read isChecked are re-run right after the list is published.
        selectedFormField.isValid =
            if (selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
                isChecked
            } else {
                true
            }
        formField[index] = selectedFormField
        _formFields.value = formField
        applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField)
        createTicketUIState = CreateTicketLoadedState(_formFields.value)
    }

    /**
     * Updates the text value of a form field based on the given index and text.
     *
     * This function creates a copy of the list of form fields, updates the text value of the field at the
     * given index, clears its error when a value is entered and then updates the form fields and the UI state.
     *
     * @param index The index of the form field in the list that needs to be updated.
     * @param value The new text value to be assigned to the specified form field.
     */
    fun updateTextValue(index: Int, value: String) {
        val formField = _formFields.value.toMutableList()
        // isValid is left untouched here. formValidation recomputes it when the form is submitted.
        val selectedFormField = formField[index].copy(
            textValue = value
        )
        // An error message is cleared only when the new text is non-empty, so erasing the text
        // keeps a server error visible.
        if (value.isNotEmpty() && !selectedFormField.errorInField.isNullOrEmpty()) {
            selectedFormField.errorInField = null
        }
        formField[index] = selectedFormField
        _formFields.value = formField
        // Editing email or phone number can change which of the two is mandatory.
        if (selectedFormField.apiName == FormFieldAPIName.email.value || selectedFormField.apiName == FormFieldAPIName.phoneNumber.value)
            updateEmailPhoneMandatoryState()
        createTicketUIState = CreateTicketLoadedState(_formFields.value)
    }

    /**
     * Updates the date and time value of a form field.
     *
     * This function is responsible for updating the date and time value of a specific form field identified by the given index.
     * It performs the following tasks:
     * - Converts the provided `DateTime` object into a string representation.
     * - Updates the `selectedDateTime` property to the currently set date and time.
     * - Updates the field's validity, clears its error when a value is set and refreshes the UI state.
     *
     * @param index The index of the form field in the list.
     * @param dateTime The `DateTime` object containing the date and time to be set.
     */
    fun updateDateTimeValue(index: Int, dateTime: DateTime?) {
        val formField = _formFields.value.toMutableList()
        // textValue holds the display text from DateTimeToStringConversion, while validation and
        // the payload read selectedDateTime. Passing null clears both.
        val selectedFormField = formField[index].copy(
            textValue = dateTime?.let { DateTimeToStringConversion.parseDateTime(it) },
            selectedDateTime = dateTime
        )
        selectedFormField.isValid =
            if (selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
                dateTime != null
            } else {
                true
            }
        if (dateTime != null) {
            selectedFormField.errorInField = null
        }
        formField[index] = selectedFormField
        _formFields.value = formField
        createTicketUIState = CreateTicketLoadedState(_formFields.value)
    }

    /**
     * Updates the date value for a specific form field.
     *
     * This function updates the text value of the form field at the given index
     * with the formatted date string derived from the provided `Long` representation of the date,
     * then updates the field's validity and the UI state.
     *
     * @param index The index of the form field in the list of form fields that needs to be updated.
     * @param date The `Long` representation of the date, typically a timestamp in milliseconds since the epoch.
     */
    fun updateDateValue(index: Int, date: Long?) {
        val formField = _formFields.value.toMutableList()
        // Only the formatted text is kept. payloadObject parses it back with parseDate's pattern
        // "MMM dd, yyyy" in the same (default) locale.
        val selectedFormField = formField[index].copy(
            textValue = date?.let { DateTimeToStringConversion.parseDate(it) }
        )
        selectedFormField.isValid =
            if (selectedFormField.isRequiredInCustomerPortal == true && selectedFormField.isVisibleInCustomerPortal == true && selectedFormField.isVisible) {
                date != null
            } else {
                true
            }
        if (date != null) {
            selectedFormField.errorInField = null
        }
        formField[index] = selectedFormField
        _formFields.value = formField
        createTicketUIState = CreateTicketLoadedState(_formFields.value)
    }


    /**
     * Update the selected form details
     *
     * @param formId Selected form id
     */
    fun updateSelectedForm(formId: Int) {
        // An id with no mapping keeps the previous selectedFormDetails and selectedFormId, but
        // fields are still fetched below.
        val formDetails =
            brandFormDependencies?.formMappingDetails?.firstOrNull { it.formId == formId }

        if (formDetails != null) {
            // A missing formId becomes 0 and a missing label becomes an empty string.
            selectedFormDetails = DropdownItemModel(
                formDetails.formId ?: 0,
                formDetails.labelForCustomerPortal ?: ""
            )
            selectedFormId = selectedFormDetails?.id ?: 0
        }

        // The fetch runs asynchronously, so this returns before the new fields are loaded.
        viewModelScope.launch {
            getFormFields(selectedFormId)
        }
    }

    /**
     * Updates the Cc field value
     *
     * @param emails Selected cc values
     * @param index  The index of the selected field.
     */
    fun updateCCFieldItem(emails: List<String>, index: Int) {
        val updatedFormFields = _formFields.value.toMutableList()
        val selectedFormField = updatedFormFields[index]

        val updatedFormField = selectedFormField.copy(textValue = emails.joinToString("; ")).apply {
            // The error clears only when at least one email is present; isValid is not recomputed
            // here.
            if (emails.isNotEmpty() && !errorInField.isNullOrEmpty()) {
                errorInField = null
            }
        }
        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields
        createTicketUIState = CreateTicketState.CreateTicketLoadedState(_formFields.value)
    }

    fun addAttachments(currentSelectFile: FileUploadModel){
        attachments.add(currentSelectFile)
    }

    fun removeAttachments(index:Int){
        // The index must be in range or this throws.
        attachments.remove(attachments[index])
   }

    // A valid email or a valid phone number is enough; the other field then becomes optional.
    fun updateEmailPhoneMandatoryState() {
        // Edits a copy and publishes once, so collectors see a single update.
        val currentFields = _formFields.value.toMutableList()
        val emailIndex = currentFields.indexOfFirst { it.apiName == FormFieldAPIName.email.value }
        val phoneIndex = currentFields.indexOfFirst { it.apiName == FormFieldAPIName.phoneNumber.value }

        // Nothing changes unless the form has both an email and a phone field.
        if (emailIndex != -1 && phoneIndex != -1) {
            val emailField = currentFields[emailIndex]
            val phoneField = currentFields[phoneIndex]

            val emailText = emailField.textValue?.trim().orEmpty()
            val phoneText = phoneField.textValue?.trim().orEmpty()

            val isEmailValid = emailText.isNotEmpty() &&
                    android.util.Patterns.EMAIL_ADDRESS.matcher(emailText).matches()
            val isPhoneValid = phoneText.isNotEmpty() &&
                    phoneValidator.validatePhoneNumber(phoneText)

            when {
                isEmailValid && isPhoneValid -> {
                    currentFields[emailIndex] = emailField.copy(isRequiredInCustomerPortal = true, isValid = true, errorInField = null)
                    currentFields[phoneIndex] = phoneField.copy(isRequiredInCustomerPortal = false, isValid = true, errorInField = null)
                }

                isEmailValid -> {
                    currentFields[emailIndex] = emailField.copy(isRequiredInCustomerPortal = true, isValid = true, errorInField = null)
                    currentFields[phoneIndex] = phoneField.copy(isRequiredInCustomerPortal = false, isValid = true, errorInField = null)
                }

                isPhoneValid -> {
                    currentFields[emailIndex] = emailField.copy(isRequiredInCustomerPortal = false, isValid = true, errorInField = null)
                    currentFields[phoneIndex] = phoneField.copy(isRequiredInCustomerPortal = true, isValid = true, errorInField = null)
                }

                else -> {
                    // With neither valid, both become required and their existing isRequiredValid
                    // and errorMessage are kept.
                    currentFields[emailIndex] = emailField.copy(isRequiredInCustomerPortal = true)
                    currentFields[phoneIndex] = phoneField.copy(isRequiredInCustomerPortal = true)
                }
            }
            _formFields.value = currentFields
        }
    }


    fun formValidation(): Boolean {
        // Refreshes isRequired on the email and phone fields first; the isRequiredValid values set
        // there are overwritten by the map below.
        updateEmailPhoneMandatoryState()

        var isFormValid = true

        // Every field is rewritten, so fields that are hidden or not required are reset to valid,
        // which clears old errors.
        _formFields.value = _formFields.value.map { field ->
            if (field.isRequiredInCustomerPortal == true && field.isVisibleInCustomerPortal== true && field.isVisible) {
                val isFieldValid = when (field.fieldControlName) {
                    FormFieldType.DROPDOWN.value -> field.selectedDropdownItem != null
                    FormFieldType.MULTISELECT.value -> field.selectedDropdownItems.isNotEmpty()
                    FormFieldType.CHECKBOX.value -> field.isChecked
                    // A required radio button passes only when its text is "Yes".
                    FormFieldType.RADIO_BUTTON.value -> field.textValue == "Yes"
                    FormFieldType.DATETIME.value -> field.selectedDateTime != null
                    FormFieldType.DATE.value -> !field.textValue.isNullOrBlank()
                    FormFieldType.SINGLE_LINE_TEXTBOX.value,
                    FormFieldType.MULTI_LINE_TEXTBOX.value,
                    FormFieldType.NUMERIC.value,
                    FormFieldType.DECIMAL.value,
                    FormFieldType.REGEX.value,
                    FormFieldType.URL.value -> {
                        if (field.apiName == FormFieldAPIName.email.value) {
                            !field.textValue.isNullOrBlank() && android.util.Patterns.EMAIL_ADDRESS.matcher(field.textValue).matches()
                        } else {
                            !field.textValue.isNullOrBlank()
                        }
                    }
                    else -> true
                }

                if (!isFieldValid) isFormValid = false
                return@map field.copy(isValid = isFieldValid)
            }
            field.copy(isValid = true)
        }
        return isFormValid
    }

    fun payloadObject(): Map<String, Any> {
        val result = mutableMapOf<String, Any>()

        _formFields.value.forEach { field ->
            if (!field.isVisible) return@forEach
            if(field.isVisibleInCustomerPortal ==true) {
                val key = field.apiName ?: return@forEach

                // A null value skips the field, so empty inputs are left out of the payload rather
                // than sent as null.
                val value = when (field.fieldControlName) {
                    FormFieldType.SINGLE_LINE_TEXTBOX.value,
                    FormFieldType.MULTI_LINE_TEXTBOX.value,
                    FormFieldType.REGEX.value,
                    FormFieldType.URL.value -> field.textValue?.takeIf { it.isNotEmpty() }
                    FormFieldType.NUMERIC.value -> field.textValue?.takeIf { it.isNotEmpty() }
                    // Decimal text is sent as a number and throws if it is not numeric, while
                    // numeric text stays a string.
                    FormFieldType.DECIMAL.value -> field.textValue?.takeIf { it.isNotEmpty() }?.let { it.toBigDecimal() }
                    FormFieldType.DATETIME.value -> field.selectedDateTime?.let {
                        // Seconds and nanoseconds are dropped, the picked date and time are read
                        // in the device's zone, then sent as a UTC instant; for example, 14:30
                        // picked at UTC+05:30 becomes 09:00:00Z.
                        val localDateTime = LocalDateTime.of(it.date, it.time).withSecond(0).withNano(0)
                        DateTimeFormatter.ISO_INSTANT.format(localDateTime.atZone(ZoneId.systemDefault()).toInstant())
                    }
                    FormFieldType.DATE.value -> {
                        field.textValue?.takeIf { it.isNotBlank() }?.let {
                            // The stored text must match "MMM dd, yyyy" in the default locale, as
                            // parseDate wrote it, or parse throws; it is sent as ISO yyyy-MM-dd.
                            val formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
                            DateTimeFormatter.ISO_LOCAL_DATE.format(java.time.LocalDate.parse(it, formatter))
                        }
                    }
                    FormFieldType.CHECKBOX.value -> field.isChecked
                    FormFieldType.MULTISELECT.value -> field.selectedDropdownItems.takeIf { it.isNotEmpty() }?.map { it.id }
                    FormFieldType.RADIO_BUTTON.value -> field.textValue == "Yes"
                    // Dropdown ids go out as strings, but lookup ids keep their original type.
                    FormFieldType.DROPDOWN.value -> field.selectedDropdownItem?.id?.toString()
                    FormFieldType.LOOKUP.value -> field.selectedDropdownItem?.id
                    else -> null
                } ?: return@forEach

                if (field.isDefaultField == false) {
                    // Custom fields are nested under "customFields", a map created with the first
                    // custom field, so the key is absent when there are none.
                    result.getOrPut("customFields") { mutableMapOf<String, Any>() }.let { (it as? MutableMap<String, Any>)?.put(key, value) }
                } else {
                    // The chat SDK takes the email under "emailId" instead of its API name.
                    if (BoldDeskSDK.isFromChatSDK && field.apiName == FormFieldAPIName.email.value) {
                        result["emailId"] = value
                    } else {
                        result[key] = value
                    }
                }
            }
        }

        // The form id is sent only with multiple forms or from the chat SDK.
        if (isMultiFormEnabled || BoldDeskSDK.isFromChatSDK) {
            result["ticketFormId"] = selectedFormId.toString()
        }

        // A signed-in user on the simple contact form sends the stored name and email.
        if (isSimpleContactForm && !isAnonymousUser && !BoldDeskSDK.isFromChatSDK) {
            result["emailAddress"] = userEmail
            result["name"] = userName
        }

        return result
    }

    fun createTicket() {
        viewModelScope.launch {
            try {
                if (!formValidation()) {
                    createTicketUIState = CreateTicketState.CreateTicketLoadedState(_formFields.value)
                } else {
                    _isCreatingTicket.value = true
                    val payloadObject = payloadObject()

                    // The chat SDK check comes first, so chat-originated tickets use the simple
                    // form even for anonymous users.
                    val apiResponse = when {
                        BoldDeskSDK.isFromChatSDK -> {
                            CreateTicketBL.createTicketSimpleForm(payloadObject, attachments)
                        }
                        isSimpleContactForm -> {
                            CreateTicketBL.createTicketSimpleForm(payloadObject, attachments)
                        }
                        isAnonymousUser -> {
                            CreateTicketBL.createTicketWithoutLogin(payloadObject, attachments)
                        }
                        else -> {
                            CreateTicketBL.createTicket(payloadObject, attachments)
                        }
                    }

                    if (apiResponse.isSuccess) {
                        // Round-tripping through Gson converts the untyped response data; a parse
                        // failure gives null but still counts as success.
                        val createTicketResponse = try {
                            Gson().fromJson(
                                Gson().toJson(apiResponse.data),
                                CreateTicketResponse::class.java
                            )
                        } catch (e: Throwable) {
                            null
                        }
                        _uiEvent.emit(CreateTicketEvent.CreateTicketSuccessEvent(""))
                        if (BoldDeskSDK.isFromChatSDK) {
                            // Store the created ticket data
                            createdTicket.value = createTicketResponse
                            _ticketCreated.value = true

                            // Notify the host app via callback only when no workflow details are present
                            createTicketResponse?.let { response ->
                                val hasWorkflowDetails = BoldDeskSDK.chatData?.workflowDetails?.isNotEmpty() == true
                                if (!hasWorkflowDetails) {
                                    BoldDeskSDK.onTicketCreatedCallback?.invoke(response, false)
                                }
                            }
                        }
                    }
                    else {
                        handleApiException(apiResponse, true)
                    }
                }
            } catch (ex: Exception) {
                // Any exception is reported as a 500 error.
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        "", 500,
                        true, ex
                    )
                )
            } finally {
                // The creating flag is reset on every path, including failed validation and
                // exceptions.
                _isCreatingTicket.value = false
            }
        }
    }
}
