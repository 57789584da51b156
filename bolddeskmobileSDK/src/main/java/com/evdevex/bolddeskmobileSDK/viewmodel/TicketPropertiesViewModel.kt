/*
 * Runs the ticket properties screen. It first fetches field dependencies and brand-form
 * dependencies, then the ticket's details, then the field list for the ticket's form, fills each
 * field with the ticket's stored values, and publishes the result as Compose state and as a
 * StateFlow of fields. Each user edit replaces one field in a copied list, re-runs the display
 * conditions and option dependencies that field drives, and compares every field with the
 * _originalFormFields snapshot at the same index to set per-field and overall change flags. Saving
 * validates required, visible, editable fields, builds a payload from changed fields only, and
 * sends it for ticketId. Load and save failures become one-shot events on uiEvent rather than
 * thrown exceptions.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.enums.RuleOperatorEnum
import com.evdevex.bolddeskmobileSDK.enums.RuleTypeEnum
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.CustomFields
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.TicketContactGroup
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import java.net.HttpURLConnection
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel to handle the actions of the ticket properties screen.
 * @property ticketId The ticket Id to load the form.
 * @param application The current application instance.
 */
class TicketPropertiesViewModel(
    private val ticketId: Int, application: Application,
) : AndroidViewModel(application) {
    /**
     * Screen state read by Compose. It starts as loading and becomes loaded, carrying the field
     * list held in _formFields at that moment, after each form load and after each edit handler.
     */
    var ticketPropertiesUIState: TicketPropertiesState by mutableStateOf(TicketPropertiesState.TicketPropertiesLoadingState)
        private set

    /**
     * This flow has no replay and no buffer. emit suspends until the current collectors have taken
     * the event, and an event emitted while nothing collects is dropped, so errors only reach a
     * screen that is already collecting when loads start.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    val uiEvent = _uiEvent.asSharedFlow()

    /**
     * The live field list. Writers build a new list from the old one, replace elements with copies
     * and assign the list in one step. Several helpers also set properties directly on field
     * objects that are already in the list.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    val formFields : StateFlow<List<FormFieldModel>> = _formFields.asStateFlow()

    /**
     * Snapshot of the fields after a form load, compared index by index in checkIfFieldsNeedUpdate
     * and updateCCFieldItem. It must keep the same order and length as _formFields, or those
     * comparisons pair the wrong fields.
     */
    var _originalFormFields : List<FormFieldModel> = emptyList()

    /**
     * Options for the picker that is open. They are filled either from dependency-narrowed field
     * items by isItemsDisplayedBasedOnParentField or from the latest server search, and are reused
     * for local filtering by name.
     */
    var dropDownItems : List<DropdownItemModel> = emptyList()

    /**
     * Job of the item search in flight. Each lookup, dynamic or priority search cancels it before
     * starting and then stores its own job, so only the most recent search keeps running.
     */
    private var searchJob: Job? = null

    /**
     * Parent-to-child option mappings loaded by getFieldDependencies. The list stays empty until
     * that call succeeds, and while it is empty applyFieldDependencies finds no parent and changes
     * nothing.
     */
    var fieldDependencies : List<FieldDependencyModel> = emptyList()

    /**
     * Brand details and form mappings. They are used to pick the ticket's form, to list forms in
     * the Form picker, to drop the Form field when there is exactly one mapping, and to build the
     * brand field whose option drives dependencies.
     */
    var brandFormDependencies: BrandFormDependency? = null

    /**
     * Ticket details from the last successful getTicketProperties. The value is null before that
     * call or after a failed parse, and field values and labels then fall back to their defaults.
     */
    var ticketProperties: TicketDetailsProperties? = null

    /**
     * The form chosen for this ticket. A new Form selection is compared with it to set
     * isFormUpdated, and its id is sent as ticketFormId when multiple forms are enabled.
     */
    var selectedFormDetails: DropdownItemModel? = null

    /**
     * Labels for radio-button fields. They match the "Yes" and "No" strings this class writes into
     * textValue and tests when it sets isChecked and validity.
     */
    var defaultRadioOptions : List<String> = listOf("Yes", "No")

    /**
     * True only while updateTicketFields is sending the update; its finally block clears the flag
     * on every path.
     */
    val _isUpdatingTicket = MutableStateFlow(false)
    val isUpdatingTicket : StateFlow<Boolean> = _isUpdatingTicket

    /**
     * Overall dirty flag. It is true when any field differs from the snapshot, is recomputed after
     * edits, and is reset to false on every form load.
     */
    val _isTicketUpdated = MutableStateFlow(false)
    val isTicketUpdated : StateFlow<Boolean> = _isTicketUpdated

    /**
     * Set by updateTicketFormItem when the picked form differs from the previous selection, and
     * cleared when the picked form matches it.
     */
    val _isFormUpdated = MutableStateFlow(false)
    val isFormUpdated : StateFlow<Boolean> = _isFormUpdated

    /**
     * Re-read from general settings by loadInitialAPIData. It decides whether the ticket's form is
     * looked up in brandFormDependencies and whether ticketFormId is added to the save payload.
     */
    var isMultiFormEnabled : Boolean = true

    /**
     * The ticket's contact group, copied from the details in getTicketProperties. It is Compose
     * state, so composables reading it recompose when it changes.
     */
    val contactGroup = mutableStateOf<TicketContactGroup?>(null)


    /**
     * Read once, when the view model is created. When it is true, fields of a ticket whose status
     * id is 5 become read-only in getTicketFormFields, even for the requester.
     */
    val restrictActionsOnClosedTickets: Boolean = GeneralSettingManager.settings?.generalSettings?.closedTicketStatusConfig?.needToCreateFollowUpTicketOnEndUserReply ?: false

    /**
     * Keeps fields editable when the signed-in user is not the requester. It is false unless a
     * caller sets it before the form loads, because getTicketFormFields reads it while building
     * the fields.
     */
    var isMyOrganizationTicket : Boolean = false

    /**
     * Four fields prepended, in this order, to the server's field list on every load. fieldId -1
     * sets them apart from server fields. Status, Agent and Group are marked as default fields, so
     * the custom-field branch of setTicketPropertiesToFormFields skips them. The Form field is
     * removed when the form id is 0 or when exactly one mapping exists.
     */
    val defaultFields = listOf<FormFieldModel>(
        FormFieldModel(
            labelForCustomerPortal = "Status",
            isDefaultField = true,
            isRequiredInCustomerPortal = false,
            isVisible = true,
            fieldId = -1,
            apiName = "statusId",
            userCanEdit = true,
            fieldControlName = "dropdown"
        ),
        FormFieldModel(
            labelForCustomerPortal = "Agent",
            isDefaultField = true,
            isRequiredInCustomerPortal = false,
            isVisible = true,
            fieldId = -1,
            apiName = "agentId",
            userCanEdit = true,
            fieldControlName = "dropdown"
        ),
        FormFieldModel(
            labelForCustomerPortal = "Group",
            isDefaultField = true,
            isRequiredInCustomerPortal = false,
            isVisible = true,
            fieldId = -1,
            apiName = "groupId",
            userCanEdit = true,
            fieldControlName = "dropdown"
        ),
        FormFieldModel(
            labelForCustomerPortal = "Form",
            isDefaultField = false,
            isRequiredInCustomerPortal = false,
            isVisible = true,
            fieldId = -1,
            apiName = "ticketFormId",
            userCanEdit = true,
            fieldControlName = "dropdown"
        )
    )
    /**
     * Load the initial data for UIs like agent, group, status, and form dropdowns, along with the form fields and their values, to populate the ticket properties form.
     */
    fun loadInitialAPIData() {
        // Settings are read when this call is made, so isMultiFormEnabled reflects the settings at
        // the moment loading starts.
        val generalsettings = GeneralSettingManager.settings
        isMultiFormEnabled = generalsettings?.generalSettings?.isMultipleTicketFormEnabled ?: false
        // Both dependency lists must be in place before the ticket is read. getTicketProperties
        // uses brandFormDependencies to choose the form, and the form-field load reads both lists
        // when it applies conditions and dependencies.
        viewModelScope.launch {
            loadDependencies()
            getTicketProperties()
        }
    }

    /**
     * Reloads the ticket and its form fields without fetching dependencies again, so it relies on
     * an earlier loadInitialAPIData having filled them.
     */
    fun loadTicketProperties() {
        viewModelScope.launch {
            getTicketProperties()
        }
    }

    // Loads field and brand form dependencies in parallel and waits for both.
    suspend fun loadDependencies(): Job = coroutineScope {
        // Each child catches its own exceptions and reports them as events, so a failure in one
        // does not cancel the other. coroutineScope returns only after both children finish, and
        // the Job it returns is the second launch, which is already complete by then.
        launch {
            getFieldDependencies()
        }
        launch {
            getBrandFormDependencies()
        }
    }

    suspend fun getFieldDependencies() {
        try {
            // The request runs on the IO dispatcher. Parsing and event emission continue in the
            // caller's context once it returns.
            val response = withContext(Dispatchers.IO) {
                CreateTicketBL.getFieldDependencies()
            }
            // Only the "result" member of the body is parsed. A missing or unparsable result
            // leaves an empty list, which means no dependencies apply.
            if (response.isSuccess) {
                fieldDependencies =
                    CustomJsonParser.parseJson<List<FieldDependencyModel>>(response.data.toString(), "result")
                        ?: listOf()
            } else {
                handleApiException(response)
            }
        } catch (ex: Exception) {
            // A thrown exception becomes a catch-flagged error event with code 500 and an empty
            // message, and fieldDependencies keeps its previous value.
            _uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    "",
                    500,
                    true,
                    ex
                )
            )
        }
    }

    suspend fun getBrandFormDependencies() {
        try {
            val response = withContext(Dispatchers.IO) {
                CreateTicketBL.getBrandFormDependencies()
            }
            // A missing or unparsable "result" leaves brandFormDependencies null. Form matching,
            // the Form picker list and the brand dependency pass then have nothing to work with.
            if (response.isSuccess) {
                brandFormDependencies =
                    CustomJsonParser.parseJson<BrandFormDependency>(response.data.toString(), "result")
            } else {
                handleApiException(response)
            }
        } catch (ex: Exception) {
            // Reported the same way as in getFieldDependencies. brandFormDependencies keeps its
            // previous value.
            _uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    "",
                    500,
                    true,
                    ex
                )
            )
        }
    }

    /**
     * Loads the ticket details for the ticket id, fills the contact group and custom fields,
     * selects the form for multi-form brands, loads the form fields, and emits an error event on failure.
     */
    suspend fun getTicketProperties() {
        try {
            val apiResponse = withContext(Dispatchers.IO) {
                TicketBL().getTicketDetailsProperties(ticketId)
            }
            if (apiResponse.isSuccess) {
                // Both parses below read the body through its string form, so they depend on
                // toString returning the JSON text.
                val jsonString = apiResponse.data.toString()
                // Parse failures are logged and leave ticketProperties null, which skips the block
                // below and emits an error event instead.
                ticketProperties = try {
                    // Two-step parse. The body is read as an untyped map, its "result" value is
                    // serialized back to JSON, and that JSON is parsed into
                    // TicketDetailsProperties. A missing "result" gives null.
                    val gson = Gson()
                    val jsonObject = gson.fromJson(jsonString, Map::class.java)
                    val targetJson = jsonObject["result"]
                    if (targetJson != null) gson.fromJson<TicketDetailsProperties>(gson.toJson(targetJson), object : TypeToken<TicketDetailsProperties>() {}.type) else null
                } catch (e: JsonSyntaxException) {
                    println("Error parsing JSON: ${e.message}")
                    null
                } catch (e: Exception) {
                    println("Unexpected error: ${e.message}")
                    null
                }
                // Everything inside runs only when the details parsed, and it ends by loading the
                // form fields, so a ticket that fails to parse never reaches the field load.
                ticketProperties?.let { ticketDetailsProperties ->
                    this.contactGroup.value = ticketDetailsProperties.contactGroup
                    if (ticketDetailsProperties.customFields != null) {
                        // Custom fields are also kept as a list of key-value pairs.
                        // setTicketPropertiesToFormFields reads the original map directly, not
                        // this list.
                        ticketDetailsProperties.customFormFieldsList = ticketDetailsProperties.customFields?.map {
                            CustomFields(it.key, it.value)
                        }?.toList()
                    }
                    // The ticket's form is found by matching its form id among the brand's
                    // mappings. With no match, or no mappings, the selection becomes id 0 with an
                    // empty name, which loads form 0 and drops the Form field.
                    if (isMultiFormEnabled) {
                        val formDetails = brandFormDependencies?.formMappingDetails?.filter { it.formId == ticketProperties?.ticketFormDetails?.id }
                        selectedFormDetails = DropdownItemModel(formDetails?.getOrNull(0)?.formId ?: 0,
                            formDetails?.getOrNull(0)?.labelForCustomerPortal ?: "")
                    }
                    // When multiple forms are off, form 0 is always requested.
                    getTicketFormFields(if (isMultiFormEnabled) selectedFormDetails?.id ?: 0 else 0)
                }
                // The generic message comes from resources with code 500, and no exception is
                // attached, unlike the catch below.
                if (ticketProperties == null) {
                    _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent(getApplication<Application>().getString(R.string.somethingWentWrong), 500))
                }
            } else {
                handleApiException(apiResponse)
            }
        } catch (e: Exception) {
            // Exceptions from the details call or from the processing above end up here as a
            // catch-flagged event with code 500. getTicketFormFields reports its own failures.
            _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("", 500, true, e))
        }
    }

    // Loads the fields of the given ticket form, prepares them for the current ticket
    // and publishes the result, or emits an error event on failure.
    suspend fun getTicketFormFields(ticketFormId: Int) {
        try {
            // Settings are read once per load and used only for the CC check below.
            val generalSettings = GeneralSettingManager.settings?.generalSettings

            // Fetch API response on IO dispatcher
            val apiResponse = withContext(Dispatchers.IO) {
                TicketBL().getTicketDetailsFormFields(ticketFormId)
            }

            // Handle success response
            if (apiResponse.isSuccess) {
                val jsonData = apiResponse.data.toString()

                // Parse fields
                val parsedFields = CustomJsonParser.parseJson<List<FormFieldModel>>(jsonData, "result") ?: emptyList()

                // Check whether CC is enabled
                val ccConfiguration = generalSettings?.ccConfiguration
                // A null config or a null flag both count as enabled; only an explicit false
                // removes the CC field. For example, with ccConfiguration null, null != false is
                // true, so CC is kept.
                val isCcEnabled = ccConfiguration?.isCcEnabled != false

                // Filter CC if not enabled
                val filteredFields = if (!isCcEnabled) {
                    parsedFields.filterNot { it.apiName == FormFieldAPIName.cc.value }
                } else parsedFields

                // Remove form field when no ticket form is given
                val adjustedDefault = if (ticketFormId == 0) {
                    // Id 0 is what both single-form setups and unmatched ticket forms pass in.
                    defaultFields.filterNot { it.apiName == FormFieldAPIName.form.value }
                } else defaultFields

                // Merge fields and decide disabled
                val mergedFields = (adjustedDefault.map { it.copy() } + filteredFields).map { field ->
                    var f = field.copy()
                    val isSameUser = ticketProperties?.requester?.userId == UserInfoManager.userInfo?.userId
                    val isClosed = ticketProperties?.ticketStatusId == 5

                    // Editing rule, worked through. If the requester is the signed-in user and the
                    // status is 2, the field is editable. If the status is 5 and
                    // restrictActionsOnClosedTickets is true, the field is read-only even for the
                    // requester. For any other user, the field is read-only unless
                    // isMyOrganizationTicket is true. Only false is ever written, so a server
                    // value of userCanEdit = false stays false.
                    val canEdit = if (isClosed) !restrictActionsOnClosedTickets && (isSameUser || isMyOrganizationTicket)
                    else (isSameUser || isMyOrganizationTicket)

                    if (!canEdit) f = f.copy(userCanEdit = false)

                    // Apply custom agent and group labels
                    if (ticketProperties?.labelForAgent != null && ticketProperties?.labelForAgent != "") {
                        // Only a non-empty label replaces the Agent title. An empty string keeps
                        // "Agent", and a null label removes the field further below.
                        if (f.apiName == FormFieldAPIName.agent.value) {
                            f = f.copy(labelForCustomerPortal = ticketProperties?.labelForAgent ?: f.labelForCustomerPortal)
                        }
                    }
                    if (ticketProperties?.labelForGroup != null && ticketProperties?.labelForGroup != "") {
                        // The same rule as for Agent applies to the Group title.
                        if (f.apiName == FormFieldAPIName.group.value) {
                            f = f.copy(labelForCustomerPortal = ticketProperties?.labelForGroup ?: f.labelForCustomerPortal)
                        }
                    }

                    // Parse nested fields
                    f.displayCondition?.let { f = f.copy(parsedDisplayCondition = CustomJsonParser.parseJson<DisplayCondition>(it)) }
                    // The raw JSON strings for display condition, validation and lookup
                    // configuration are parsed into objects once per load. Later steps read only
                    // the parsed values.
                    f.additionalFieldValidation?.let { f = f.copy(parsedAdditionalFieldValidation = CustomJsonParser.parseJson<AdditionalFieldValidation>(it)) }
                    f.lookUpFieldConfiguration?.let { f = f.copy(parsedLookUpFieldConfiguration = CustomJsonParser.parseJson<LookUpFieldConfiguration>(it)) }

                    // Set checkbox and radio default values
                    if (f.fieldControlName == FormFieldType.CHECKBOX.value) {
                        // A checkbox starts checked only when defaultValue is exactly "true"; any
                        // other value, including null, leaves it unchecked. A radio field uses the
                        // same test to choose "Yes" or "No". The ticket's stored values override
                        // these defaults later in the load.
                        f = f.copy(isChecked = f.defaultValue == "true")
                    }
                    if (f.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
                        f = f.copy(textValue = if (f.defaultValue == "true") "Yes" else "No",
                            isChecked = f.defaultValue == "true")
                    }

                    f
                }

                // Remove agent/group fields if no labels exist
                var finalFields = mergedFields
                // Agent and Group are removed only when their label is null. Removal matches on
                // apiName, so any server field with the same apiName is removed as well.
                if (ticketProperties?.labelForAgent == null) {
                    finalFields = finalFields.filterNot { it.apiName == FormFieldAPIName.agent.value }
                }
                if (ticketProperties?.labelForGroup == null) {
                    finalFields = finalFields.filterNot { it.apiName == FormFieldAPIName.group.value }
                }

                // Remove form field if only one form mapping exists
                if (brandFormDependencies?.formMappingDetails?.size == 1) {
                    finalFields = finalFields.filterNot { it.apiName == FormFieldAPIName.form.value }
                }

                // Save originals and apply
                _originalFormFields = finalFields.map { it.copy() }
                _formFields.value = finalFields.map { it.copy() }

                // Dispatch UI states
                _isTicketUpdated.value = false
                setStaticFieldValues()
                setTicketPropertiesToFormFields()

                ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                        _formFields.value,
                        ticketProperties?.requester
                    )
            } else {
                handleApiException(apiResponse)
            }

        } catch (e: Exception) {
            // A thrown exception leaves the previous state in place, which is still loading on
            // first entry or after a form switch.
            _uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    message = "",
                    errorCode = 500,
                    isCatchError = true,
                    exception = e
                )
            )
        }
    }

    /**
     * Checks every field's display condition against the fields its rules name, then applies
     * option dependencies for each dropdown. On every pass the loop re-reads _formFields.value by
     * index, because applyFieldDependencies replaces the list; field order is kept, so indices
     * stay valid.
     */
    fun applyDisplayConditionInitially() {
        for (index in _formFields.value.indices) {
            val field = _formFields.value[index]
            // Linked fields are those whose apiName appears as a rule field in this field's
            // condition. A field without a condition gets an empty list and is therefore set
            // visible.
            val displayConditionsLinkedFields = _formFields.value.filter {
                field.parsedDisplayCondition?.rules?.any { rule -> rule.field == it.apiName } == true
            }
            showHideFieldBasedOnDisplayCondition(field, displayConditionsLinkedFields)

            if (field.fieldControlName == FormFieldType.DROPDOWN.value) {
                applyFieldDependencies(field)
            }
        }

        // Apply the dependencies of the brand field as if it were selected
        val fieldOptionId = brandFormDependencies?.fieldOptionId ?: 0
        val brandName = brandFormDependencies?.brandName ?: ""
        val selectedDropdownItem = DropdownItemModel(
            brandFormDependencies?.brandId ?: 0,
            brandFormDependencies?.brandName ?: "",
        )
        val selectedFieldItem = FieldItem(
            id = fieldOptionId,
            name = brandName
        )
        val selectedBrand = FormFieldModel(
            labelForCustomerPortal = "Brand",
            userCanEdit = false,
            sortOrder = 1,
            apiName = "brandId",
            fieldControlName = "dropdown",
            defaultValue = (brandFormDependencies?.brandId ?: 0).toString(),
            isVisible = true,
            selectedDropdownItem = selectedDropdownItem,
            selectedFieldItem = selectedFieldItem
        )
        applyFieldDependencies(selectedBrand)
    }

    /**
     * Re-checks only the fields whose conditions name the changed field, then, for a dropdown,
     * narrows its child options. It is called after each selection edit and once with a brand
     * field after the ticket's values are filled in.
     */
    fun applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField: FormFieldModel) {
        for (field in _formFields.value) {
            field.parsedDisplayCondition?.rules?.let { rules ->
                if (rules.isNotEmpty() && rules.any { it.field == selectedFormField.apiName }) {
                    // The linked list includes every field named in this field's rules, not only
                    // the changed one, because all rules must hold together.
                    val displayConditionLinkedFields = _formFields.value.filter { rule -> field.parsedDisplayCondition?.rules?.any { it.field == rule.apiName } == true }
                    showHideFieldBasedOnDisplayCondition(field, displayConditionLinkedFields)
                }
            }
        }

        // Only dropdown parents trigger dependencies here. A change to a multiselect, checkbox or
        // radio re-runs conditions but leaves child options as they are.
        if (selectedFormField.fieldControlName == FormFieldType.DROPDOWN.value) {
            applyFieldDependencies(selectedFormField)
        }
    }

    /**
     * Sets isVisible directly on the given object, which is the one held in the current list.
     * Nothing is assigned to the flow here, so callers publish a list afterwards. The field is
     * visible only when every linked field satisfies its rule, and with no linked fields it
     * becomes visible.
     */
    fun showHideFieldBasedOnDisplayCondition(
        field: FormFieldModel,
        displayConditionsLinkedFields: List<FormFieldModel>
    ) {
        field.isVisible = displayConditionsLinkedFields.all { displayConditionsLinkedField ->
            val rule = field.parsedDisplayCondition?.rules?.find { it.field == displayConditionsLinkedField.apiName }
            // A linked field that no rule names does not block visibility.
            if (rule == null) {
                true
            } else {
                when (rule.type) {
                    // Single-select rule: the linked field's selected id, as text, is looked up in
                    // the rule's values. With values ["3","7"] and selected id 7, "In" passes and
                    // "NotIn" fails. With no selection the text is "null", so "In" fails and
                    // "NotIn" passes. A hidden linked field always fails, so hiding cascades down
                    // chains.
                    RuleTypeEnum.LONG.value -> {
                        if (displayConditionsLinkedField.isVisible) {
                            when (rule.operator) {
                                RuleOperatorEnum.OperatorIn.value -> rule.value.contains(displayConditionsLinkedField.selectedFieldItem?.id.toString())
                                RuleOperatorEnum.OperatorNotIn.value -> !rule.value.contains(displayConditionsLinkedField.selectedFieldItem?.id.toString())
                                else -> false
                            }
                        } else {
                            false
                        }
                    }

                    // Multi-select rule: "In" passes when any selected id is listed, and "NotIn"
                    // passes when none is. With selected ids {2,5} and values ["5"], "In" is true
                    // and "NotIn" is false. An empty selection or a hidden linked field fails
                    // under either operator.
                    RuleTypeEnum.LIST_OF_LONG.value -> {
                        if (displayConditionsLinkedField.isVisible && displayConditionsLinkedField.selectedFieldItems.isNotEmpty()) {
                            val selectedIds = displayConditionsLinkedField.selectedFieldItems.map { it.id.toString() }.toSet()
                            when (rule.operator) {
                                RuleOperatorEnum.OperatorIn.value -> rule.value.any { selectedIds.contains(it) }
                                RuleOperatorEnum.OperatorNotIn.value -> rule.value.none { selectedIds.contains(it) }
                                else -> false
                            }
                        } else {
                            false
                        }
                    }

                    else -> {
                        // Other rule types read the first rule value as a boolean, ignoring case,
                        // and compare it with the linked field's checked state. The linked field
                        // must also be visible and editable. An empty value list reads as false,
                        // so it matches an unchecked field.
                        val ruleValue = rule.value.firstOrNull()?.equals("true", ignoreCase = true) ?: false
                        ruleValue == displayConditionsLinkedField.isChecked &&
                                displayConditionsLinkedField.isVisible && displayConditionsLinkedField.userCanEdit == true
                    }
                }
            }
        }
    }

    /**
     * For each dependency whose parent is the given field, narrows the options of the matching
     * child fields to those mapped from the parent's selected option, then publishes the whole
     * list once. Children named as Status or Group are never changed.
     */
    fun applyFieldDependencies(selectedFormField: FormFieldModel) {
        val updatedFields = _formFields.value.toMutableList()

        fieldDependencies.forEach { fieldDependency ->
            if (fieldDependency.parentField.apiName == selectedFormField.apiName) {
                // childItems holds every child option as the fallback; applicableChildItems holds
                // the mapped subset.
                var childItems: List<FieldItem> = listOf()
                var applicableChildItems: List<FieldItem> = emptyList()

                for (index in updatedFields.indices) {
                    val field = updatedFields[index]
                    if (fieldDependency.childField.apiName == field.apiName &&
                        field.apiName != FormFieldAPIName.status.value &&
                        field.apiName != FormFieldAPIName.group.value
                    ) {
                        childItems = fieldDependency.childOptions

                        // When several mappings share the parent's option id, the last one wins.
                        for (dependencyMapping in fieldDependency.dependencyMapping) {
                            if (selectedFormField.selectedFieldItem != null &&
                                dependencyMapping.parentFieldOptionId == selectedFormField.selectedFieldItem?.id
                            ) {
                                applicableChildItems =
                                    fieldDependency.childOptions.filter {
                                        // Only options whose isReadOnly is exactly false are kept,
                                        // so a null value excludes an option too.
                                        it.isReadOnly == false &&
                                        dependencyMapping.childFieldOptionId.contains(it.id)
                                    }
                            }
                        }

                        // With no parent selection, no matching mapping or an empty subset, the
                        // child falls back to all of its options.
                        if (applicableChildItems.isEmpty()) {
                            applicableChildItems = childItems
                        }

                        // A dropdown child keeps its current selection in both branches; a
                        // selection missing from the new options is only flagged. Example: parent
                        // option 10 maps to child ids [1,2] and the child holds id 3. The result
                        // is fieldItems [1,2], isInvalidDependencyField true, and the parent's
                        // label as inValidDependencyFieldName.
                        val updatedField = when (field.fieldControlName) {
                            FormFieldType.DROPDOWN.value -> {
                                val selectedItem =
                                    if (field.selectedFieldItem != null &&
                                        applicableChildItems.orEmpty().any { it.id == field.selectedFieldItem?.id }
                                    ) field.selectedFieldItem
                                    else if (field.selectedFieldItem != null) {
                                        field.selectedFieldItem
                                    }
                                    else null

                                field.copy(
                                    selectedFieldItem = selectedItem,
                                    selectedDropdownItem =
                                        if (field.selectedDropdownItem != null &&
                                            applicableChildItems.orEmpty().any { it.id == field.selectedFieldItem?.id }
                                        ) field.selectedDropdownItem
                                        else if (field.selectedDropdownItem != null) {
                                            field.selectedDropdownItem
                                        }
                                        else null,
                                    fieldItems = applicableChildItems,
                                    isItemsDisplayedBasedOnFieldDependency = true,
                                    isInvalidDependencyField = (
                                            field.selectedFieldItem != null &&
                                                    !applicableChildItems.orEmpty().any {
                                                        it.id == field.selectedFieldItem?.id
                                                    }
                                    ),
                                    inValidDependencyFieldName =
                                        if (field.selectedFieldItem != null &&
                                            !applicableChildItems.orEmpty().any {
                                                it.id == field.selectedFieldItem?.id
                                            }
                                        ) fieldDependency.parentField.labelForCustomerPortal
                                        else ""
                                )
                            }
                            // A multiselect child is flagged when any selected item falls outside
                            // the new options. Selections are kept, and the dropdown items are
                            // rebuilt from the selected field items.
                            FormFieldType.MULTISELECT.value -> {
                                val hasDependencyError =
                                    field.selectedFieldItems.orEmpty().any { selectedItem ->
                                        !applicableChildItems.orEmpty().any { childItem -> childItem.id == selectedItem.id }
                                    }
                                val parentFieldName =
                                    if (hasDependencyError) fieldDependency.parentField.labelForCustomerPortal
                                    else ""

                                field.copy(
                                    selectedFieldItems = field.selectedFieldItems,
                                    selectedDropdownItems =
                                        field.selectedFieldItems.orEmpty().map { item ->
                                            DropdownItemModel(
                                                id = item.id,
                                                name = item.name
                                            )
                                        },
                                    fieldItems = applicableChildItems,
                                    isItemsDisplayedBasedOnFieldDependency = true,
                                    isInvalidDependencyField = hasDependencyError,
                                    inValidDependencyFieldName = parentFieldName
                                )
                            }
                            else -> {
                                // Other control types only receive the narrowed option list, with
                                // no selection check.
                                field.copy(
                                    fieldItems = applicableChildItems,
                                    isItemsDisplayedBasedOnFieldDependency = true
                                )
                            }
                        }

                        // Writes into the working copy. The flow receives it only after every
                        // dependency has run.
                        updatedFields[index] = updatedField
                    }
                }
            }
        }

        // Update all fields at once
        _formFields.value = updatedFields.toList()
    }

    /**
     * Returns whether a dependency has set this field's options. When it has, the options are also
     * copied into dropDownItems, which the item loaders then return or filter instead of calling
     * the server.
     */
    fun isItemsDisplayedBasedOnParentField(selectedFormField : FormFieldModel): Boolean {
        if (selectedFormField.isItemsDisplayedBasedOnFieldDependency) {
            dropDownItems = selectedFormField.fieldItems.map { fieldItem ->
                DropdownItemModel(
                    id = fieldItem.id,
                    name = fieldItem.name,
                )
            }
            return true
        }
        return false
    }

    /**
     * Fills Status, Agent, Group and Form from ticketProperties by setting properties directly on
     * the field objects, then assigns the list. It runs first among the value-filling steps of a
     * form load.
     */
    fun setStaticFieldValues() {
        val updatedFields = _formFields.value.toMutableList()

        for (index in updatedFields.indices) {
            val field = updatedFields[index]

            when (field.apiName) {
                // Two different ids are used. The dropdown item takes ticketStatusId, while the
                // field item takes statusOptionId. Conditions and dependencies read the field
                // item; change detection and the payload read the dropdown item.
                FormFieldAPIName.status.value -> {
                    if (ticketProperties?.status != null) {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.ticketStatusId ?: 0,
                            name = ticketProperties?.status ?: ""
                        )
                        field.selectedFieldItem = FieldItem(
                            id = ticketProperties?.statusOptionId ?: 0,
                            name = ticketProperties?.status ?: ""
                        )
                    }
                }
                FormFieldAPIName.agent.value -> {
                    // Agent shows only a name, with id 0. A null agent leaves the field empty, and
                    // an empty string shows the localized not-assigned text.
                    if (ticketProperties?.agent != null && ticketProperties?.agent != "") {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = ticketProperties?.agent ?: ""
                        )
                    } else if (ticketProperties?.agent == "") {
                        // No agent assigned: show the "not yet assigned" text
                        val notYetAssignedText = getApplication<Application>().getString(R.string.notYetAssignedText)
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = notYetAssignedText
                        )
                    }
                }
                FormFieldAPIName.group.value -> {
                    // A non-empty group name is shown as it is, an empty string shows "--", and
                    // null leaves the field empty.
                    if (ticketProperties?.group != null && ticketProperties?.group != "") {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = ticketProperties?.group?.ifEmpty { "--" } ?: "--"
                        )
                    } else if (ticketProperties?.group == "") {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = "--"
                        )
                    }
                }
                FormFieldAPIName.form.value -> {
                    // When the selected form is the ticket's own form, the ticket's form name is
                    // shown. Otherwise, for example after picking another form, the selection in
                    // selectedFormDetails is shown, with id 0 and an empty name if nothing is
                    // selected.
                    if (ticketProperties?.ticketFormDetails != null && selectedFormDetails?.id == ticketProperties?.ticketFormDetails?.id) {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.ticketFormDetails?.id ?: 0,
                            name = ticketProperties?.ticketFormDetails?.name ?: ""
                        )
                        field.selectedFieldItem = FieldItem(
                            id = ticketProperties?.ticketFormDetails?.id ?: 0,
                            name = ticketProperties?.ticketFormDetails?.name ?: ""
                        )
                    } else {
                        field.selectedDropdownItem = selectedFormDetails
                        field.selectedFieldItem = FieldItem(
                            id = selectedFormDetails?.id ?: 0,
                            name = selectedFormDetails?.name ?: ""
                        )
                    }
                }
            }
        }

        // Update all fields at once
        _formFields.value = updatedFields
    }

    /**
     * Copies the ticket property values into the form fields, then applies the display
     * conditions and the brand field dependency.
     */
    fun setTicketPropertiesToFormFields() {
        // The list is new, but its field objects are the ones already published, so the setters
        // below change them in place.
        val formFields = _formFields.value.toMutableList();

        formFields.forEach { formField ->
            when (formField.apiName) {
                // Priority, category and type each come from the ticket as an id-name pair that
                // fills both the dropdown item and the field item.
                FormFieldAPIName.priority.value -> {
                    if (ticketProperties?.priorityId != null) {
                        val selectedItemDropdown = DropdownItemModel(
                            id = ticketProperties?.priorityId?.id ?: 0,
                            name = ticketProperties?.priorityId?.name ?: ""
                        )
                        formField.selectedDropdownItem = selectedItemDropdown

                        val fieldItem = FieldItem(
                            id = ticketProperties?.priorityId?.id ?: 0,
                            name = ticketProperties?.priorityId?.name ?: ""
                        )
                        formField.selectedFieldItem = fieldItem
                    }
                }

                FormFieldAPIName.category.value -> {
                    if (ticketProperties?.categoryId != null) {
                        val selectedItemDropdown = DropdownItemModel(
                            id = ticketProperties?.categoryId?.id ?: 0,
                            name = ticketProperties?.categoryId?.name ?: ""
                        )
                        formField.selectedDropdownItem = selectedItemDropdown

                        val fieldItem = FieldItem(
                            id = ticketProperties?.categoryId?.id ?: 0,
                            name = ticketProperties?.categoryId?.name ?: ""
                        )
                        formField.selectedFieldItem = fieldItem
                    }
                }

                FormFieldAPIName.type.value -> {
                    if (ticketProperties?.typeId != null) {
                        val selectedItemDropdown = DropdownItemModel(
                            id = ticketProperties?.typeId?.id ?: 0,
                            name = ticketProperties?.typeId?.name ?: ""
                        )
                        formField.selectedDropdownItem = selectedItemDropdown

                        val fieldItem = FieldItem(
                            id = ticketProperties?.typeId?.id ?: 0,
                            name = ticketProperties?.typeId?.name ?: ""
                        )
                        formField.selectedFieldItem = fieldItem
                    }
                }

                FormFieldAPIName.resolutionDue.value -> {
                    // Only the display text is set from resolutionDue; selectedDateTime stays
                    // unset.
                    if (ticketProperties?.resolutionDue != null) {
                        formField.textValue = StringToDateTime.parseString(
                            data = ticketProperties?.resolutionDue.toString()
                        )
                    }
                }

                FormFieldAPIName.cc.value -> {
                    if (ticketProperties?.cc != null) {
                        // Emails are joined with "; ", the same separator updateCCFieldItem uses,
                        // so an unchanged CC list compares equal. Entries without an email are
                        // skipped.
                        val ccEmails = ticketProperties?.cc?.mapNotNull { it.email } ?: emptyList()

                        val formattedText = ccEmails.joinToString("; ")
                        formField.textValue = formattedText
                    }
                }

                else -> {
                    // Every other field is looked up by apiName in the ticket's custom field map
                    // and handled by control type. Default fields skip this branch entirely.
                    val customFieldValue = ticketProperties?.customFields?.get(formField.apiName)

                    // Safe checks with .let to avoid non-null assertion
                    if (formField.isDefaultField == false) {
                        formField.fieldControlName?.let { controlName ->
                            when {
                                // Dropdown / Lookup
                                controlName == FormFieldType.DROPDOWN.value || controlName == FormFieldType.LOOKUP.value -> {
                                    // Expects an object with "id" and "name". The id must be a
                                    // Double, as Gson yields for numbers read into untyped maps;
                                    // anything else makes the cast throw, and getTicketFormFields
                                    // then reports an error event. A value that is not a map
                                    // leaves the field empty.
                                    if (customFieldValue is Map<*, *>) {
                                        formField.selectedDropdownItem = DropdownItemModel(
                                            id = (customFieldValue["id"] as Double).toInt(),
                                            name = customFieldValue["name"].toString()
                                        )

                                        formField.selectedFieldItem = FieldItem(
                                            id = (customFieldValue["id"] as Double).toInt(),
                                            name = customFieldValue["name"].toString()
                                        )
                                    }
                                }

                                // Mixed group
                                controlName == FormFieldType.NUMERIC.value
                                        || controlName == FormFieldType.DECIMAL.value
                                        || controlName == FormFieldType.URL.value
                                        || controlName == FormFieldType.REGEX.value
                                        || controlName == FormFieldType.SINGLE_LINE_TEXTBOX.value
                                        || controlName == FormFieldType.MULTI_LINE_TEXTBOX.value -> {
                                    // Any stored value is shown through toString, so a number held
                                    // as the Double 12.0 appears as "12.0".
                                    customFieldValue?.let {
                                        formField.textValue = it.toString()
                                    }
                                }

                                // Boolean group (both checkbox + radio)
                                controlName == FormFieldType.CHECKBOX.value -> {
                                    // A non-null value must be a Boolean or the cast throws; null
                                    // means unchecked.
                                    if (customFieldValue != null) {
                                        formField.isChecked = customFieldValue as Boolean
                                    } else {
                                        formField.isChecked = false
                                    }
                                }

                                controlName == FormFieldType.RADIO_BUTTON.value -> {
                                    // true gives "Yes" and checked. false or null give "No" and
                                    // unchecked. Any other value keeps its own text and counts as
                                    // checked only if that text is exactly "Yes".
                                    val stringValue = when (customFieldValue) {
                                        null -> "No"
                                        is Boolean -> if (customFieldValue) "Yes" else "No"
                                        else -> customFieldValue.toString()
                                    }
                                    formField.textValue = stringValue
                                    formField.isChecked = stringValue == "Yes"
                                }

                                // Date & DateTime
                                controlName == FormFieldType.DATE.value -> {
                                    // A missing value leaves the text null; otherwise the stored
                                    // string is turned into display text.
                                    formField.textValue = customFieldValue?.toString()
                                        ?.let { StringToDateTime.stringToDateConversion(it) }
                                }

                                controlName == FormFieldType.DATETIME.value -> {
                                    // The picker value and the display text are both derived from
                                    // the same stored string.
                                    customFieldValue?.let {
                                        formField.selectedDateTime =
                                            StringToDateTime.convertIsoStringToDateTime(it.toString())
                                        formField.textValue = StringToDateTime.parseString(
                                            data = it.toString()
                                        )
                                    }
                                }

                                // Multiselect
                                controlName == FormFieldType.MULTISELECT.value -> {
                                    // Each map entry is appended to both selection lists, with the
                                    // same Double-id requirement as the dropdown branch. Entries
                                    // that are not maps are skipped.
                                    if (customFieldValue is List<*>) {
                                        customFieldValue.forEach { item ->
                                            if (item is Map<*, *>) {
                                                formField.selectedDropdownItems += DropdownItemModel(
                                                    (item["id"] as Double).toInt(),
                                                    item["name"].toString()
                                                )
                                                formField.selectedFieldItems += FieldItem(
                                                    id = (item["id"] as Double).toInt(),
                                                    name = item["name"].toString()
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The snapshot is retaken here so edits are compared with the ticket's stored values, not
        // with empty fields. At this point it holds the same list and field objects as the live
        // flow; later edits assign new lists with a copied field for the edited entry.
        _originalFormFields = formFields
        _formFields.value = formFields

        // Must run after the values are in place, because rules and dependencies read the selected
        // items and checked states set above.
        applyDisplayConditionInitially()

        val fieldApiName = FormFieldAPIName.brand.value
        val fieldControlName = FormFieldType.DROPDOWN.value

        // The option id comes from fieldOptionId, which the dependency mappings compare against;
        // brandId only fills the dropdown item. Only conditions that name this apiName are
        // re-checked.
        val brandField = FormFieldModel(
            labelForCustomerPortal = "Brand",
            apiName = fieldApiName,
            fieldControlName = fieldControlName,
            selectedDropdownItem = DropdownItemModel(
                id = brandFormDependencies?.brandId ?: 0,
                name = brandFormDependencies?.brandName ?: ""
            ),
            selectedFieldItem = FieldItem(
                id = brandFormDependencies?.fieldOptionId ?: 0,
                name = brandFormDependencies?.brandName ?: ""
            )
        )

        applyFieldDisplayConditionAndDependencyOnSelectedField(brandField)
    }

    /**
     * This method returns all the field items for dropdown-related fields such as lookup,
     * and dropdown fields, etc., based on the specified field index.
     *
     * @param index The index of the field.
     * @param searchedText Optional text used to filter the items.
     */
    suspend fun getAllFieldItems(index: Int, searchedText: String = ""): List<DropdownItemModel> {
        // Get the selected form field based on the provided index
        val selectedFormField = _formFields.value[index]
        // Retrieve the API name of the selected form field
        val apiName = selectedFormField.apiName

        // The index must be within the current list, or the read above throws. Priority and Form
        // are matched by apiName before the lookup control type is checked, and every remaining
        // field uses the dynamic items search.
        return when {
            // If the field is a priority field
            apiName == FormFieldAPIName.priority.value ->
                getPriorityFieldItems(selectedFormField, searchedText)

            // If the field is a form field
            apiName == FormFieldAPIName.form.value ->
                getFormItems(searchedText)

            // If the field is a lookup field
            selectedFormField.fieldControlName == FormFieldType.LOOKUP.value ->
                getLookUpFields(selectedFormField, searchedText)

            // Handle default dynamic fields
            else ->
                getDynamicFieldItems(selectedFormField, searchedText)
        }
    }

    /**
     * Retrieves a list of dropdown items based on the provided search text.
     * Filters form details based on visibility, enablement, and optional search criteria,
     * then maps the filtered form details to dropdown items.
     *
     * @param searchedText The text used to filter form details.
     * @return A list of DropdownItemModel objects containing filtered form details.
     */
    fun getFormItems(searchedText: String): List<DropdownItemModel> {
        // Check if brandFormDependencies and formMappingDetails exist
        return brandFormDependencies?.formMappingDetails?.let { formMappingDetails ->
            formMappingDetails.filter { formDetail ->
                // Filter based on visibility and enablement
                val isVisibleAndEnabled = formDetail.isVisibleInCustomerPortal == true &&
                        formDetail.isEnabled == true

                // Apply additional filter for searched text, if provided
                if (searchedText.isBlank()) {
                    // A blank search, including one made of spaces only, keeps every form that is
                    // visible and enabled. Both flags must be exactly true.
                    isVisibleAndEnabled
                } else {
                    // For example, "bug" matches a label "Bug report". A null label never matches
                    // a search, and missing brand data gives an empty list.
                    isVisibleAndEnabled && formDetail.labelForCustomerPortal?.contains(searchedText, ignoreCase = true) == true
                }
            }.map { filteredFormDetail ->
                // Map each filtered form detail to a DropdownItemModel
                DropdownItemModel(
                    filteredFormDetail.formId ?: 0,
                    filteredFormDetail.labelForCustomerPortal ?: "",
                )
            }
        } ?: emptyList()
    }

    /**
     * Returns options for a lookup field. It uses dependency-narrowed items when a parent has set
     * them, and otherwise runs a server search with the field's lookup conditions and the text.
     */
    suspend fun getLookUpFields(
        selectedFormField: FormFieldModel,
        searchedText: String,
    ): List<DropdownItemModel> {
        // Cancel the ongoing request
        searchJob?.cancel()

        // The job of this withContext block is stored so that the next search can cancel it.
        return withContext(Dispatchers.IO) {
            searchJob = coroutineContext.job
            try {
                val conditions = selectedFormField.parsedLookUpFieldConfiguration?.conditions

                val params =
                    mapOf(
                        "conditions" to conditions,
                        "filter" to searchedText,
                    )

                // Check if items should be retrieved from the dropdown based on dependency configuration
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    // An empty search returns the narrowed list as it is. Otherwise names are
                    // filtered ignoring case, and no server call is made.
                    return@withContext if (searchedText.isEmpty()) {
                        dropDownItems
                    } else {
                        dropDownItems.filter { it.name.contains(searchedText, ignoreCase = true) }
                    }
                }

                val apiName = selectedFormField.apiName ?: ""
                // The request runs inside the IO block. params carries the parsed conditions (null
                // when the field has none) and the search text.
                val response = CreateTicketBL.getLookUpFieldItems(apiName, params)

                if (response.isSuccess) {
                    // Cleared before parsing, so a failed parse leaves an empty list rather than
                    // the previous search's items.
                    dropDownItems = emptyList()
                    val jsonString = "${response.data}"

                    // Parse JSON while handling potential exceptions
                    val parsedDropDownItems: List<LookUpFieldModel>? =
                        try {
                            val gson = Gson()
                            val jsonObject =
                                gson.fromJson(
                                    jsonString,
                                    Map::class.java,
                                ) // Parse as a map (object)

                            // A body that parses to null makes the !! throw. That is not a syntax
                            // error, so the catch below turns it into null and the result is an
                            // empty list.
                            val resultValue = jsonObject!!["result"] // Get the 'result' value
                            if (resultValue == null) {
                                null
                            } else {
                                val resultJsonString = gson.toJson(resultValue)

                                // Explicitly define the type for the list
                                gson.fromJson(
                                    resultJsonString,
                                    object : TypeToken<List<LookUpFieldModel>>() {}.type
                                )
                            }
                        } catch (e: JsonSyntaxException) {
                            // Handle JSON parsing error
                            println("Error parsing JSON: ${e.message}")
                            // A malformed body is rethrown, so the outer catch reports it as an
                            // error event and the caller gets an empty list.
                            throw e
                        } catch (e: Exception) {
                            // Handle any other type of error (e.g., from toJson or fromJson)
                            println("Unexpected error: ${e.message}")
                            // Failures other than syntax errors end in an empty list without any
                            // event.
                            null // Return null if there was any other error
                        }

                    // Set the drop-down items
                    dropDownItems =
                        (parsedDropDownItems ?: emptyList()).map { item ->
                            // Map each lookup item to a dropdown item
                            DropdownItemModel(
                                item.id,
                                item.name,
                                item.email,
                            )
                        }
                    // The returned list is the same one kept in dropDownItems, and each entry also
                    // carries the item's email.
                    dropDownItems
                } else {
                    // Server errors go through handleApiException, and the picker gets nothing.
                    handleApiException(response)
                    emptyList()
                }
            } catch (e: Exception) {
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "",
                        HttpURLConnection.HTTP_INTERNAL_ERROR,
                        true,
                        e,
                    ),
                )
                emptyList()
            }
        }
    }

    /**
     * Same flow as getLookUpFields, but the server search sends only the apiName and the text, and
     * each DynamicFieldModel in "result" is reduced to its id and name.
     */
    suspend fun getDynamicFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel() // Cancel previous job
        return withContext(Dispatchers.IO) {
            searchJob = coroutineContext.job
            try {
                // A dependency-narrowed field never reaches the server, whatever the search text.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if(searchedText.isEmpty()) {
                        return@withContext dropDownItems
                    }
                    return@withContext dropDownItems.filter { it.name.contains(searchedText, ignoreCase = true) }
                }
                val response = CreateTicketBL.getDynamicFieldItems(
                    selectedFormField.apiName ?: "",
                    searchText = searchedText
                )
                if (response.isSuccess) {
                    dropDownItems = listOf<DropdownItemModel>()
                    val dynamicFieldModels = CustomJsonParser.parseJson<List<DynamicFieldModel>>(
                        response.data.toString(),
                        "result"
                    ) ?: emptyList()
                    dropDownItems = dynamicFieldModels.map { DropdownItemModel(it.id, it.name) }
                    return@withContext dropDownItems
                } else {
                    handleApiException(response)
                    return@withContext listOf()
                }
            } catch (exception: Exception) {
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("",500,true, exception))
                return@withContext listOf()
            }
        }

    }

    /**
     * Priority options come from a separate search that takes only the text. The field is used
     * only to check for dependency-narrowed options.
     */
    suspend fun getPriorityFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel() // Cancel previous job
        return withContext(Dispatchers.IO) {
            searchJob = coroutineContext.job
            try {
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    if(searchedText.isEmpty()) {
                        return@withContext dropDownItems
                    }
                    return@withContext dropDownItems.filter { it.name.contains(searchedText, ignoreCase = true) }
                }
                val response = CreateTicketBL.getPriorityItems(
                    searchText = searchedText
                )
                if (response.isSuccess) {
                    dropDownItems = listOf<DropdownItemModel>()
                    val dynamicFieldModels = CustomJsonParser.parseJson<List<BasicFieldModel>>(
                        response.data.toString(),
                        "result"
                    ) ?: emptyList()
                    dropDownItems = dynamicFieldModels.map { DropdownItemModel(it.id, it.name) }
                    return@withContext dropDownItems
                } else {
                    handleApiException(response)
                    return@withContext listOf()
                }
            } catch (exception: Exception) {
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent("",500,true, exception))
                return@withContext listOf()
            }
        }

    }

    /**
     * Update the CC field item based on the selected emails.
     *
     * @param emails The list of selected emails.
     * @param index The index of the selected item.
     */
    fun updateCCFieldItem(emails: List<String>, index: Int) {
        val fields = _formFields.value.toMutableList()
        var formFieldItem = fields[index]
        // The CC field holds its addresses as one "; "-joined string. An empty list gives "",
        // which leaves any error message in place.
        formFieldItem = formFieldItem.copy(textValue = emails.joinToString("; "))
        if (formFieldItem.textValue!!.isNotEmpty() &&
            !formFieldItem.errorInField.isNullOrEmpty()
        ) {
            formFieldItem.errorInField = null
        }
        fields[index] = formFieldItem
        _formFields.value = fields
        // Compared with the snapshot at the same index, so the index must be valid in both lists.
        // The flag is set after the list is published, but on the same object, so the list sees
        // it. When the text returns to its original value, the overall flag falls back to whether
        // any other field is still marked as changed.
        if (formFieldItem.textValue != _originalFormFields[index].textValue) {
          _isTicketUpdated.value = true
            formFieldItem.isTicketFieldUpdated = true
        } else {
            formFieldItem.isTicketFieldUpdated = false
            _isTicketUpdated.value = fields.any { it.isTicketFieldUpdated }
        }

        // Unlike the other edit handlers, this one does not run checkIfFieldsNeedUpdate or display
        // conditions.
        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
    }

    /**
     * Picking a form reloads the whole field list for that form. The state goes to loading, and
     * getTicketFormFields rebuilds the fields, their values and the snapshot from
     * ticketProperties, which also resets isTicketUpdated.
     */
    fun updateTicketFormItem(selectedItem: DropdownItemModel?, index: Int) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]
        formFieldModel = formFieldModel.copy(
                selectedDropdownItem = selectedItem,
                selectedFieldItem = selectedItem?.let {
                    FieldItem(
                        id = it.id,
                        name = it.name
                    )
                }
            )
        // Compared with the previous selection, not with the ticket's stored form. Example: the
        // ticket is on form 4; picking 6 sets the flag true, and picking 4 afterwards is compared
        // with 6 and sets it true again.
        if (selectedFormDetails?.id != selectedItem?.id){
            _isFormUpdated.value = true
            formFieldModel.isTicketFieldUpdated = true
        } else {
            _isFormUpdated.value = false
            formFieldModel.isTicketFieldUpdated = false
        }
        selectedFormDetails = selectedItem
        fields[index] = formFieldModel
        _formFields.value = fields.toList()
        // A null selection updates the field only, with no reload.
        if (selectedItem != null) {
            ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadingState
            viewModelScope.launch {
                getTicketFormFields(ticketFormId = selectedItem.id)
            }
        }
    }

    /**
     * Updates the multi-select items in the form fields.
     *
     * @param selectedItems The list of selected dropdown items.
     * @param index The index of the form field to update.
     */
    fun updateMultiSelectItems(selectedItems: List<DropdownItemModel>, index: Int) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]

        val fieldItems = selectedItems.map { FieldItem(id = it.id, name = it.name) }
        // The copy resets isTicketFieldUpdated, and checkIfFieldsNeedUpdate below sets it again
        // from the snapshot comparison.
        formFieldModel = formFieldModel.copy(
                selectedDropdownItems = selectedItems,
                selectedFieldItems = fieldItems,
                isTicketFieldUpdated = false
            )
        // Set isValid based on whether selected items are empty and field conditions
        if (formFieldModel.isRequiredInCustomerPortal == true && // Check if required in customer portal
            formFieldModel.isVisibleInCustomerPortal == true &&  // Check if visible in customer portal
            formFieldModel.isVisible) {  // Only validate if multi-select field is visible
            // Required only counts when the field is visible in the portal and currently shown. A
            // required but hidden field is valid with nothing selected.
            formFieldModel.isValid = selectedItems.isNotEmpty()  // Validate if items are selected
        } else {
            formFieldModel.isValid = true  // Skip validation if not visible or not required
        }
        // The error text is cleared on selection. Emptying the selection changes only isValid and
        // does not restore any error text here.
        if (selectedItems.isNotEmpty()) {
            formFieldModel.errorInField = null
        }

        fields[index] = formFieldModel
        _formFields.value = fields.toList()
        // The edited field is published first, because conditions and dependencies read the live
        // list. The change check then runs on the list they produce.
        applyFieldDisplayConditionAndDependencyOnSelectedField(formFieldModel)
        checkIfFieldsNeedUpdate()

        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
    }

    fun updateSingleSelectItem(selectedItem: DropdownItemModel?, index: Int) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]
        // A null selection clears both selected items, which makes a required visible field
        // invalid below.
        formFieldModel = formFieldModel.copy(
                selectedDropdownItem = selectedItem,
                selectedFieldItem = selectedItem?.let {
                    FieldItem(
                        id = it.id,
                        name = it.name
                    )
                },
                isTicketFieldUpdated = false
            )
        // Set isValid based on whether the single select field is selected and meets field conditions
        if (formFieldModel.isRequiredInCustomerPortal == true && // Check if required in customer portal
            formFieldModel.isVisibleInCustomerPortal == true &&  // Check if visible in customer portal
            formFieldModel.isVisible) {  // Only validate if dropdown field is visible
            formFieldModel.isValid = selectedItem != null  // Validate if an option is selected
        } else {
            formFieldModel.isValid = true  // Skip validation if not visible or not required
        }
        if (selectedItem != null){
            formFieldModel.errorInField = null
        }
        fields[index] = formFieldModel
        _formFields.value = fields.toList()
        // A dropdown change also narrows its child options here, and those children keep their
        // selections but may be flagged as invalid dependencies.
        applyFieldDisplayConditionAndDependencyOnSelectedField(formFieldModel)
        checkIfFieldsNeedUpdate()

        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
    }

    /**
     * Update the RadioButtonField at the specified index.
     */
    fun updateRadioButtonValue(index: Int, value: String) {
        val fields = _formFields.value.toMutableList()
        var formFieldModel = fields[index]
        // Any value other than "Yes" leaves the field unchecked.
        formFieldModel = formFieldModel.copy(
                textValue = value,
                isChecked = value == "Yes"
            )
        // Set isValid only if the field is required for customer portal and visible
        if (formFieldModel.isRequiredInCustomerPortal == true &&
            formFieldModel.isVisibleInCustomerPortal == true &&
            formFieldModel.isVisible
        ) {
            // A required radio field counts as filled only when "Yes" is chosen; a required
            // visible field set to "No" is invalid.
            formFieldModel.isValid =
                value == "Yes"
        } else {
            formFieldModel.isValid = true // Mark as valid if not required/visible
        }

        fields[index] = formFieldModel
        _formFields.value = fields
        applyFieldDisplayConditionAndDependencyOnSelectedField(formFieldModel)
        checkIfFieldsNeedUpdate()
        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
    }

    fun updateCheckboxValue(
        index: Int,
        isChecked: Boolean
    ) {
        val updatedFormFields = _formFields.value.toMutableList()
        val formField = updatedFormFields[index]
        var updatedFormField = formField.copy(isChecked = isChecked)
        // A required visible checkbox is valid only when checked. errorInField is not changed
        // here.
        if (updatedFormField.isRequiredInCustomerPortal == true && updatedFormField.isVisibleInCustomerPortal == true && updatedFormField.isVisible) {
            updatedFormField.isValid = isChecked
        }
        else {
            updatedFormField.isValid = true
        }
        updatedFormFields[index] = updatedFormField
        _formFields.value = updatedFormFields
        applyFieldDisplayConditionAndDependencyOnSelectedField(updatedFormField)
        checkIfFieldsNeedUpdate()
        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
    }

    fun updateTextValue(
        index: Int,
        value: String
    ) {
        val fields = _formFields.value.toMutableList()

        // Text edits change textValue and clear a non-empty error only for non-empty text. isValid
        // is recomputed only by formValidation, and display conditions are not re-run.
        val updatedFormField = fields[index].copy(textValue = value)
        if( value.isNotEmpty()) {
            updatedFormField.errorInField?.let {
                if (it.isNotEmpty()) {
                    updatedFormField.errorInField = null
                }
            }
        }
        fields[index] = updatedFormField
        _formFields.value = fields
        checkIfFieldsNeedUpdate()
        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
    }

    // Function to update the DateTime selection
    fun updateDateTimeValue(
        index: Int,
        dateTime: DateTime?
    ) {
        val fields = _formFields.value.toMutableList()
        // A null dateTime clears the display text too, so the picker value and the text stay in
        // step.
        var updatedFormField = fields[index].copy(selectedDateTime = dateTime,
            textValue = dateTime?.let {DateTimeToStringConversion.parseDateTime(it) }     // Update the display value
        )

        if (updatedFormField.isRequiredInCustomerPortal == true && updatedFormField.isVisibleInCustomerPortal == true && updatedFormField.isVisible) {
            updatedFormField.isValid= dateTime != null
        }
        else {
            updatedFormField.isValid = true
        }
        if(dateTime != null){
            updatedFormField.errorInField=null
        }
        fields[index] = updatedFormField
        _formFields.value = fields
        checkIfFieldsNeedUpdate()
        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )

    }

    fun updateDateValue(
        index: Int,
        date: Long?
    ) {
        val fields = _formFields.value.toMutableList()
        // Only textValue is set. getPayLoadObject later parses this text with the pattern "MMM dd,
        // yyyy", so the conversion's output must keep that shape.
        var updatedFormField = fields[index].copy(
            textValue = date?.let { DateTimeToStringConversion.parseDate(it) }      // Update the display value
        )

        if (updatedFormField.isRequiredInCustomerPortal == true && updatedFormField.isVisibleInCustomerPortal == true && updatedFormField.isVisible) {
            updatedFormField.isValid= date != null
        }
        else {
            updatedFormField.isValid = true
        }
        if(date != null){
            updatedFormField.errorInField=null
        }
        fields[index] = updatedFormField
        _formFields.value = fields
        checkIfFieldsNeedUpdate()
        ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )

    }


    /**
     * Routes failures by matching substrings in the response body text. A body mentioning
     * CancellationException emits nothing. One mentioning SocketTimeoutException emits the generic
     * message. Status 500 uses the server's Message field, or the generic text if it is missing.
     * Any other status uses ExceptionMessage.getErrorMessage.
     */
    suspend fun handleApiException(apiResponse: APIResponse, isUpdateTicketAPI: Boolean = false) {
        // The elvis at the end applies to the whole if-else value, so only the last branch can
        // fall back to the generic text, when parsing or the message gives null.
        val alertMessage =
            if (apiResponse.data.toString().contains("CancellationException")) return
            else if (apiResponse.data.toString().contains("SocketTimeoutException")) {
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent(getApplication<Application>().getString(R.string.somethingWentWrong), apiResponse.statusCode))
                return
            }
            else {
                if (apiResponse.statusCode == 500){
                    val errorString = CustomJsonParser.parseJson<ServerExceptionMessage>(apiResponse.data.toString())
                    _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent((errorString?.Message ?: getApplication<Application>().getString(R.string.somethingWentWrong)),apiResponse.statusCode))
                    return
                }
                val exceptionMessage =
                    CustomJsonParser.parseJson<ExceptionMessage>(apiResponse.data.toString())
                exceptionMessage?.getErrorMessage()

            } ?: getApplication<Application>().getString(R.string.somethingWentWrong)
        _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent(alertMessage,apiResponse.statusCode))

    }

    /**
     * Recomputes isValid for every field, publishes the result and returns false if any field
     * failed. Only fields that are required, visible in the portal, currently shown and editable
     * are checked. For example, a required text field holding only spaces fails because blank
     * counts as empty. Unknown control types pass.
     */
    fun formValidation(): Boolean {
        var allFieldsAreValid = true
        val updatedFields = _formFields.value.map { field ->
            val isFieldValid = when {
                (field.isRequiredInCustomerPortal == true
                        && field.isVisibleInCustomerPortal == true
                        && field.isVisible
                        && field.userCanEdit == true) -> {
                    when (field.fieldControlName) {
                        FormFieldType.MULTI_LINE_TEXTBOX.value,
                        FormFieldType.SINGLE_LINE_TEXTBOX.value,
                        FormFieldType.REGEX.value,
                        FormFieldType.NUMERIC.value,
                        FormFieldType.DECIMAL.value,
                        FormFieldType.URL.value -> {
                            !field.textValue.isNullOrBlank()
                        }

                        FormFieldType.DROPDOWN.value -> {
                            field.selectedDropdownItem != null
                        }

                        FormFieldType.RADIO_BUTTON.value -> {
                            field.textValue == "Yes"
                        }

                        FormFieldType.DATE.value -> {
                            !field.textValue.isNullOrBlank()
                        }

                        FormFieldType.DATETIME.value -> {
                            field.selectedDateTime != null
                        }

                        FormFieldType.MULTISELECT.value -> {
                            field.selectedDropdownItems.isNotEmpty()
                        }

                        FormFieldType.CHECKBOX.value -> {
                            field.isChecked
                        }

                        FormFieldType.LOOKUP.value -> {
                            field.selectedDropdownItem != null
                        }

                        else -> true
                    }
                }

                else -> true
            }

            if (!isFieldValid) {
                allFieldsAreValid = false
            }

            // Every field is copied with its new isValid, which replaces the values the edit
            // handlers set earlier.
            field.copy(
                isValid = isFieldValid)
        }

        // Update the formFields with validation results
        _formFields.value = updatedFields

        return allFieldsAreValid
    }

    /**
     * Compares each field with its snapshot entry according to control type, and stores the result
     * on the field object. For text, "abc " and "abc" count as equal after trimming; for a
     * multiselect, ids [3,1] and [1,3] count as equal after sorting. Control types not listed are
     * never marked as changed.
     */
    private fun checkIfFieldsNeedUpdate() {
        var hasAnyFieldChanged = false
        val updatedFormFields = _formFields.value.toMutableList()

        // Fields are compared position by position with the original snapshot
        for ((index, newField) in updatedFormFields.withIndex()) {
            // Fields beyond the snapshot's length are never marked as changed.
            if (index >= _originalFormFields.size) continue

            val originalField = _originalFormFields[index]
            var hasCurrentFieldChanged = false

            when (newField.fieldControlName) {
                // Text based types - compare trimmed values
                FormFieldType.URL.value,
                FormFieldType.REGEX.value,
                FormFieldType.NUMERIC.value,
                FormFieldType.DECIMAL.value,
                FormFieldType.SINGLE_LINE_TEXTBOX.value,
                FormFieldType.MULTI_LINE_TEXTBOX.value,
                    FormFieldType.DATE.value -> {
                    val newValue = newField.textValue?.trim() ?: ""
                    val originalValue = originalField.textValue?.trim() ?: ""
                    if (newValue != originalValue) {
                        hasCurrentFieldChanged = true
                    }
                }
                // Single selection types
                FormFieldType.DROPDOWN.value,
                FormFieldType.LOOKUP.value -> {
                    // Only dropdown ids are compared, so choosing a different item that has the
                    // same id counts as unchanged.
                    val newId = newField.selectedDropdownItem?.id
                    val originalId = originalField.selectedDropdownItem?.id
                    if (newId != originalId) {
                        hasCurrentFieldChanged = true
                    }
                }
                // Multiple selection - compare sorted ids
                FormFieldType.MULTISELECT.value -> {
                    val newIds = newField.selectedDropdownItems.map { it.id }.sorted()
                    val originalIds = originalField.selectedDropdownItems.map { it.id }.sorted()
                    if (newIds != originalIds) {
                        hasCurrentFieldChanged = true
                    }
                }
                // Boolean types
                FormFieldType.CHECKBOX.value,
                FormFieldType.RADIO_BUTTON.value -> {
                    if (newField.isChecked != originalField.isChecked) {
                        hasCurrentFieldChanged = true
                    }
                }
                // DateTime
                FormFieldType.DATETIME.value -> {
                    if (newField.selectedDateTime != originalField.selectedDateTime) {
                        hasCurrentFieldChanged = true
                    }
                }
            }

            // Update field state
            newField.isTicketFieldUpdated = hasCurrentFieldChanged

            // Remember that at least one field changed
            if (hasCurrentFieldChanged) {
                hasAnyFieldChanged = true
            }
        }

        // Single state update at the end
        _formFields.value = updatedFormFields
        // The overall flag ends up true exactly when at least one compared field differs.
        _isTicketUpdated.value = hasAnyFieldChanged
    }

    /**
     * Payload shape is {"fields": {apiName: value}}, containing only fields marked as changed. A
     * field without an apiName is keyed by "". Values are ids for selections, booleans for
     * checkbox and radio, ISO text for dates, numbers for numeric and decimal fields, and raw text
     * otherwise.
     */
    fun getPayLoadObject(): Map<String, Map<String, Any?>> {
        val allFields = _formFields.value.toMutableList()
        val fieldsToInclude = allFields.filter { it.isTicketFieldUpdated }
        val fields = mutableMapOf<String, Any?>()
        for (field in fieldsToInclude) {
            when (field.fieldControlName) {
                FormFieldType.MULTISELECT.value -> {
                    fields[field.apiName ?: ""] = field.selectedDropdownItems.map { it.id }
                }
                FormFieldType.DROPDOWN.value,
                FormFieldType.LOOKUP.value -> {
                    fields[field.apiName ?: ""] = field.selectedDropdownItem?.id
                }
                FormFieldType.CHECKBOX.value,
                FormFieldType.RADIO_BUTTON.value -> {
                    fields[field.apiName ?: ""] = field.isChecked
                }
                FormFieldType.DATETIME.value -> {
                    // Local date and time (seconds dropped) converted to a UTC ISO instant
                    fields[field.apiName ?: ""] = field.selectedDateTime?.let { dateTimeObj: DateTime ->
                        val outputIsoDateTimeFormatter = DateTimeFormatter.ISO_INSTANT
                        // Example: with the device zone at UTC+05:30, a local 10:15:42 becomes
                        // 10:15 once seconds are dropped, then 04:45 UTC, written with a trailing
                        // Z by ISO_INSTANT.
                        val localDateTime = LocalDateTime.of(dateTimeObj.date, dateTimeObj.time)
                            .withSecond(0)
                            .withNano(0)
                        val instantUtc: Instant = localDateTime.atZone(ZoneId.systemDefault()).toInstant()
                        outputIsoDateTimeFormatter.format(instantUtc)
                    }
                }
                FormFieldType.DATE.value -> {
                    // Convert date from "MMM dd, yyyy" to "yyyy-MM-dd" format
                    val dateText = field.textValue?.takeIf { it.isNotBlank() }
                    val formattedDate = dateText?.let {
                        // The default locale, in which parseDate wrote the text
                        val inputFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy")
                        val outputFormatter = DateTimeFormatter.ISO_LOCAL_DATE
                        // LocalDate.parse throws on text in any other shape, and the save's catch
                        // turns that into an error event. Blank text sends null; a valid date is
                        // sent as yyyy-MM-dd.
                        val date = LocalDate.parse(it, inputFormatter)
                        outputFormatter.format(date)
                    }
                    fields[field.apiName ?: ""] = formattedDate
                }
                FormFieldType.NUMERIC.value -> {
                    // toLong throws on text that is not an integer, which ends the save with an
                    // error event, and empty text sends null. The decimal branch sends null for
                    // unparsable text instead.
                    fields[field.apiName ?: ""] = field.textValue?.takeIf { it.isNotEmpty() }?.toLong()
                }
                FormFieldType.DECIMAL.value -> {
                    fields[field.apiName ?: ""] = field.textValue?.takeIf { it.isNotEmpty() }?.toDoubleOrNull()
                }
                FormFieldType.URL.value,
                FormFieldType.REGEX.value,
                FormFieldType.SINGLE_LINE_TEXTBOX.value,
                FormFieldType.MULTI_LINE_TEXTBOX.value -> {
                    // Text types are sent as they are, without trimming.
                    fields[field.apiName ?: ""] = field.textValue
                }
            }

        }

        // Add selected form details if multi-form is enabled
        if (isMultiFormEnabled) {
            // Sent as a string on every save when multiple forms are enabled, whether or not the
            // form changed. With no selected form the string is "null".
            fields["ticketFormId"] = selectedFormDetails?.id.toString()
        }
        return mapOf("fields" to fields)
    }

    fun updateTicketFields() {
        viewModelScope.launch {
            try {
                // A failed validation republishes the loaded state so the new isValid values show,
                // and returns before isUpdatingTicket is set.
                if (!formValidation()) {
                    val fields = _formFields.value
                    val requiderDetails = ticketProperties?.requester
                    ticketPropertiesUIState = TicketPropertiesState.TicketPropertiesLoadedState(
                            fields,
                            requiderDetails
                        )
                    return@launch
                }

                _isUpdatingTicket.value = true
                val payloadObj = getPayLoadObject()
                val ticketBL = TicketBL()
                // The request runs in viewModelScope's context. Success emits a success event with
                // an empty message and neither reloads the form nor resets the change flags.
                val apiResponse = ticketBL.updateTicket(ticketId, payloadObj)
                if (apiResponse.isSuccess) {
                    _uiEvent.emit(
                        TicketPropertiesEvent.TicketPropertiesSuccessEvent(
                            ""
                        )
                    )
                } else {
                    handleApiException(apiResponse)
                }


            } catch (ex: Exception) {
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "",
                        500,
                        true,
                        ex
                    )
                )
            } finally {
                // Cleared after success, after a server error and after an exception alike.
                _isUpdatingTicket.value = false
            }

        }
    }

    /**
     * Builds the view model with the given ticket id and application; asking for any other class
     * throws IllegalArgumentException.
     */
    class TicketPropertiesViewModelFactory(private val ticketId: Int, val application: Application) :
        ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return if (modelClass.isAssignableFrom(
                    TicketPropertiesViewModel::class.java
                )
            ) {
                // The unchecked cast holds because the check above confirms the requested class
                // accepts this type.
                TicketPropertiesViewModel(ticketId, application) as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }

    }
}
