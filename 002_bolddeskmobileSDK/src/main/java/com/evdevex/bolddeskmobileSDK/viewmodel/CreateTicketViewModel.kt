/*
 * Drives a ticket-creation form. It fetches the form's field definitions and field dependencies,
 * keeps them as one list of field models in a StateFlow, and mirrors that list into a Compose UI
 * state after every change. Five built-in fields are placed ahead of the fetched ones, dropdown
 * defaults are resolved by fetching each field's options, and display-condition rules then decide
 * which fields are visible. User edits go through the update methods, which copy the edited field
 * by index, refresh its validity and, for selection and checkbox fields, re-run the conditions and
 * dependencies that read it. Submitting validates every field, builds a payload from the visible
 * ones, and reports success or errors through a one-shot event flow.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.enums.RuleOperatorEnum
import com.evdevex.bolddeskmobileSDK.enums.RuleTypeEnum
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketEvent.CreateTicketErrorEvent
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState.CreateTicketLoadedState
import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketState.CreateTicketLoadingState
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreateTicketViewModel : ViewModel() {

    /**
     * Compose state that the screen reads; only this class assigns it. It starts as the loading
     * state. After every load or edit it is set to a loaded state that carries the current field
     * list, so the UI redraws from that snapshot.
     */
    var createTicketUIState by mutableStateOf<CreateTicketState>(CreateTicketLoadingState)
        private set

    /**
     * One-shot events such as errors and success. A MutableSharedFlow built with no arguments has
     * no replay and no buffer. So emit suspends until every current collector has taken the event,
     * and an event sent while nothing is collecting is lost.
     */
    private val _uiEvent = MutableSharedFlow<CreateTicketEvent>()
    val uiEvent: SharedFlow<CreateTicketEvent> = _uiEvent.asSharedFlow()

    /**
     * Working copy of the whole form, with the default fields first. The update methods replace
     * the list rather than editing it. However, display-condition evaluation and dropdown default
     * resolution set properties directly on the field objects it already holds.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    val formFields: StateFlow<List<FormFieldModel>> = _formFields.asStateFlow()

    /**
     * Shared result of the most recent option fetch or dependency shortcut. Each getter overwrites
     * it and then returns it, so it only reflects the last call that wrote it.
     */
    var dropDownItems: List<DropdownItemModel> = emptyList()

    /**
     * Parent-to-child option mappings filled by loadFieldDependencies and read by
     * applyFieldDependencies. While this list is empty, dependency filtering leaves every child
     * field unchanged.
     */
    var fieldDependencies: List<FieldDependencyModel> = emptyList()

    /**
     * Labels for the two radio choices. The radio logic in this class compares textValue against
     * the literal "Yes", so these labels and that comparison have to agree.
     */
    var defaultRadioOptions: List<String> = listOf("Yes", "No")

    /**
     * True while createTicket is building and sending its request. The finally block there sets it
     * back to false on every exit path.
     */
    val _isCreatingTicket = MutableStateFlow(false)
    val isCreatingTicket: StateFlow<Boolean> = _isCreatingTicket

    /**
     * Handle that each option getter cancels before it starts, and then replaces with a new one.
     */
    private var searchJob: Job? = null

    /**
     * Set to true by either loader once its request succeeds; nothing in this class resets it.
     */
    val hasLoadedDetails: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Built-in fields placed before the fetched ones. Because isDefaultField is true,
     * payloadObject writes their values at the top level of the payload instead of under
     * customFields. Name, Email, Subject and the description are required in the portal; the phone
     * number is not.
     */
    val defaultFields = listOf(
        FormFieldModel(
            displayName = "Name",
            fieldControlName = "textbox",
            isDefaultField = true,
            isRequiredInCustomerPortal = true,
            fieldId = -1,
            apiName = "name",
            isVisible = true,
            isVisibleInCustomerPortal = true
        ),
        FormFieldModel(
            displayName = "Email",
            fieldControlName = "textbox",
            isDefaultField = true,
            isRequiredInCustomerPortal = true,
            fieldId = -2,
            apiName = "emailId",
            isVisible = true,
            isVisibleInCustomerPortal = true
        ),
        FormFieldModel(
            displayName = "Phone Number",
            fieldControlName = "numeric",
            isDefaultField = true,
            isRequiredInCustomerPortal = false,
            fieldId = -3,
            apiName = "phoneNumber",
            isVisible = true,
            isVisibleInCustomerPortal = true
        ),
        FormFieldModel(
            displayName = "Subject",
            fieldControlName = "textbox",
            isDefaultField = true,
            isRequiredInCustomerPortal = true,
            fieldId = -4,
            apiName = "subject",
            isVisible = true,
            isVisibleInCustomerPortal = true
        ),
        FormFieldModel(
            displayName = "How can we help?",
            fieldControlName = "textarea",
            isDefaultField = true,
            isRequiredInCustomerPortal = true,
            fieldId = -5,
            apiName = "description",
            isVisible = true,
            isVisibleInCustomerPortal = true
        )
    )

    /**
     * Loads the list of form fields for the ticket form.
     *
     * It first sets the UI state to `CreateTicketLoadingState`. On a successful API response, it parses
     * the data, prepends the default fields, applies default values and display conditions, updates the
     * internal `_formFields` state and sets the UI state to `CreateTicketLoadedState`. If the API call
     * fails, the error response is handled; if an exception occurs, it emits a `CreateTicketErrorEvent`.
     */
    fun loadFormFields() {
        // The whole load runs in viewModelScope, so it is cancelled along with the ViewModel. The
        // loading state is set first so that a reload shows progress again.
        viewModelScope.launch {
            createTicketUIState = CreateTicketLoadingState
            try {
                val apiResponse = CreateTicketBL.getFormFields(1224)
                if (apiResponse.isSuccess) {
                    // Mark that details have been loaded.
                    hasLoadedDetails.value = true
                    // The response data is turned into text and the list under its "result" key is
                    // read. A missing or unparsable list becomes empty, which still leaves the
                    // five default fields on the form.
                    val formFields: List<FormFieldModel> = CustomJsonParser.parseJson(
                        apiResponse.data.toString(),
                        "result"
                    ) ?: emptyList()
                    // Each fetched field carries its display condition and extra validation as
                    // JSON text, and they are parsed once here. A field without a condition keeps
                    // a null parsed condition, which gives it no linked fields. The all() check in
                    // showHideFieldBasedOnDisplayCondition is then true, so the field stays
                    // visible.
                    formFields.forEach { formField ->
                        formField.displayCondition?.let {
                            formField.parsedDisplayCondition =
                                CustomJsonParser.parseJson<DisplayCondition>(it)
                        }
                        formField.additionalFieldValidation?.let { additionalFieldValidation ->
                            formField.parsedAdditionalFieldValidation =
                                CustomJsonParser.parseJson<AdditionalFieldValidation>(
                                    additionalFieldValidation
                                )
                        }
                        // A checkbox starts checked only when its default is exactly the text
                        // "true"; null or any other value leaves it unchecked.
                        if (formField.fieldControlName == FormFieldType.CHECKBOX.value) {
                            formField.isChecked = formField.defaultValue == "true"
                        }
                        // Radio fields hold their choice twice. textValue ("Yes" or "No") is used
                        // by validation and the payload, and isChecked is read by the boolean
                        // branch of the display-condition rules. A null default gives "No" and
                        // false.
                        if (formField.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
                            formField.textValue =
                                if (formField.defaultValue == "true") "Yes" else "No"
                            formField.isChecked = formField.defaultValue.toBoolean()
                        }
                    }
                    // Because the default fields come first, every index passed to the update
                    // methods counts them. The combined list is published before the next two
                    // steps because both of them read _formFields.
                    _formFields.value = defaultFields + formFields
                    // Dropdown defaults are resolved before any condition is evaluated. Single-id
                    // rules compare against selectedFieldItem, and this step is what fills it in
                    // for preselected dropdowns.
                    setDefaultValuesInFormFields()
                    applyDisplayConditionInitially()
                    // The loaded state is built only after visibility has been settled, so the
                    // first drawn form already hides the fields whose conditions fail.
                    createTicketUIState = CreateTicketLoadedState(_formFields.value)
                } else {
                    // Called without the create-ticket flag, so any field-level errors in the body
                    // are ignored and only a general message is emitted.
                    handleApiException(apiResponse)
                }
            } catch (exception: Exception) {
                // Any thrown exception, including a JSON parse failure, becomes an error event
                // with status 500 and the exception attached. The UI state stays on loading
                // because nothing here replaces it.
                _uiEvent.emit(
                    CreateTicketErrorEvent(
                        message = "",
                        statusCode = 500,
                        isTemplateDeleted = true,
                        exception = exception
                    )
                )
            }
        }
    }

    /**
     * Fetches and sets field dependencies from the backend.
     */
    fun loadFieldDependencies() {
        // Runs in its own coroutine, and nothing here waits for loadFormFields or the other way
        // round. Dependency filtering during the initial condition pass only takes effect if this
        // list has arrived first.
        viewModelScope.launch {
            try {
                val apiResponse: APIResponse = CreateTicketBL.getFieldDependencies()
                if (apiResponse.isSuccess) {
                    hasLoadedDetails.value = true
                    // Reads the "result" list of the response. A missing or unparsable list
                    // becomes empty, which turns off all dependency filtering.
                    fieldDependencies = CustomJsonParser.parseJson(
                        apiResponse.data.toString(),
                        "result"
                    ) ?: emptyList()
                } else {
                    handleApiException(apiResponse)
                }
            } catch (exception: Exception) {
                _uiEvent.emit(
                    CreateTicketErrorEvent(
                        message = "",
                        statusCode = 500,
                        isTemplateDeleted = true,
                        exception = exception
                    )
                )
            }
        }
    }

    /**
     * Handles API exceptions by parsing the error response and emitting an appropriate UI event.
     *
     * @param apiResponse The response object from the API call.
     * @param isCreateTicketAPI A boolean flag indicating if the exception is from the "create ticket"
     *  API call, which has field-level error handling. Defaults to `false`.
     */
    suspend fun handleApiException(
        apiResponse: APIResponse,
        isCreateTicketAPI: Boolean = false
    ) {
        // The response data is checked as plain text before any parsing. Text mentioning a
        // cancellation is dropped without any event. Text mentioning a socket timeout produces a
        // generic "Request Failed" event carrying the response's status code.
        val exception =
            apiResponse.data.toString()
        if (exception.contains("CancellationException")) {
            return
        } else if (exception.contains("SocketTimeoutException")) {
            _uiEvent.emit(CreateTicketErrorEvent("Request Failed", apiResponse.statusCode))
            return
        }
        // Create-ticket errors can name individual fields. The body is parsed as an
        // ExceptionMessage, and the keys of its errors map are matched against field apiNames.
        if (isCreateTicketAPI) {
            val exceptionMessage: ExceptionMessage? = CustomJsonParser.parseJson(
                apiResponse.data.toString()
            )
            if (exceptionMessage != null) {
                if (exceptionMessage.errors.isNotEmpty()) {
                    // Update the _formFields states based on the exceptionMessage.errors list
                    val updatedFormFields = _formFields.value.toMutableList()

                    // Example: errors {"subject" to "Subject is required"} copies the Subject
                    // field with that errorInField and puts the copy back at the same index. A key
                    // with an empty message, or with no matching apiName, changes nothing. A key
                    // matching several fields marks all of them.
                    exceptionMessage.errors.forEach { (errorKey, errorMessage) ->
                        // Check if error message is not empty before updating
                        if (errorMessage.isNotEmpty()) {
                            updatedFormFields.forEachIndexed { index, formField ->
                                // Check if the API name of the current form field matches the error key
                                if (formField.apiName == errorKey) {
                                    val updatedField = formField.copy(errorInField = errorMessage)
                                    updatedFormFields[index] = updatedField
                                }
                            }
                        }
                    }
                    // Update the _formFields state with the modified list
                    _formFields.value = updatedFormFields

                    // Notify the UI that the form fields have changed
                    createTicketUIState = CreateTicketState.CreateTicketLoadedState(_formFields.value)

                    _uiEvent.emit(
                        CreateTicketEvent.CreateTicketErrorEvent(
                            exceptionMessage.message,
                            apiResponse.statusCode
                        )
                    )
                    return
                }
                // The body parsed but named no fields, so only its top-level message is reported.
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        exceptionMessage.message,
                        apiResponse.statusCode
                    )
                )
            } else {
                // The body could not be parsed as an ExceptionMessage, so a fixed text is reported
                // with the response's status code.
                _uiEvent.emit(CreateTicketEvent.CreateTicketErrorEvent("Failed to parse error response.", apiResponse.statusCode))
            }
            return
        }
        // For every other call, the message comes from getErrorMessage on the parsed body. If the
        // body does not parse, "Request Failed" is used instead.
        val exceptionMessage: ExceptionMessage? = CustomJsonParser.parseJson(
            apiResponse.data.toString()
        )
        _uiEvent.emit(
            CreateTicketErrorEvent(
                exceptionMessage?.getErrorMessage() ?: "Request Failed",
                apiResponse.statusCode
            )
        )
    }

    /**
     * Sets default values for form fields, particularly for dropdowns.
     */
    suspend fun setDefaultValuesInFormFields() {
        // Only dropdowns that declare a default need their option list fetched, because the
        // default holds an item id rather than the item itself.
        val formFieldWithDefaultValues = _formFields.value.toMutableList().filter {
            it.fieldControlName == FormFieldType.DROPDOWN.value && !it.defaultValue.isNullOrEmpty()
        }
        val listItems = mutableListOf<List<DropdownItemModel>>()
        val futures = mutableListOf<Deferred<List<DropdownItemModel>>>()
        if (formFieldWithDefaultValues.isNotEmpty()) {
            formFieldWithDefaultValues.forEach { item ->
                val index = _formFields.value.indexOf(item)
                if (index != -1) {
                    // Each fetch runs as its own async in viewModelScope, so all option lists load
                    // in parallel. awaitAll returns results in the order of futures, which lines
                    // them up with formFieldWithDefaultValues.
                    futures.add(viewModelScope.async { getAllFieldItems(index) })
                }
            }
            listItems.addAll(futures.awaitAll())
        }
        formFieldWithDefaultValues.forEachIndexed { index, item ->
            val selectedItem = listItems[index].firstOrNull { it.id.toString() == item.defaultValue }
            item.selectedDropdownItem = selectedItem
            item.selectedFieldItem =
                selectedItem?.let { FieldItem(id = it.id, name = it.name) }
        }
    }

    /**
     * Applies display conditions to all fields initially.
     */
    fun applyDisplayConditionInitially() {
        // Iterate through each field in the form
        _formFields.value.indices.forEach { fieldIndex ->
            val field = _formFields.value[fieldIndex]
            val displayConditionLinkedFields = _formFields.value.filter { formField ->
                field.parsedDisplayCondition?.rules?.any { rule ->
                    rule.field == formField.apiName
                } ?: false
            }
            // Collects the fields that this field's rules refer to and decides its visibility. A
            // field whose rules name no field on the form keeps isVisible true.
            showHideFieldBasedOnDisplayCondition(field, displayConditionLinkedFields)
            // A dropdown that starts with a default filters its child fields' options right away,
            // as if the user had picked that default. This has an effect only if fieldDependencies
            // is already loaded.
            if (field.fieldControlName == FormFieldType.DROPDOWN.value && !field.defaultValue.isNullOrEmpty()) {
                applyFieldDependencies(field)
            }
        }
    }

    /**
     * Applies display condition and field dependencies for a selected field.
     */
    fun applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField: FormFieldModel) {
        // Iterate through each field in the form
        _formFields.value.forEach { field ->
            val rules = field.parsedDisplayCondition?.rules
            // Only fields whose rules mention the changed field are re-evaluated; every other
            // field keeps its current visibility.
            if (!rules.isNullOrEmpty()) {
                val isFound = rules.any { rule ->
                    rule.field == selectedFormField.apiName
                }
                if (isFound) {
                    // Gathers every field that any of the rules names, not just the changed one,
                    // because the verdict needs all of the linked fields to pass.
                    val displayConditionLinkedFields = _formFields.value.filter { formField ->
                        rules.any { rule ->
                            rule.field == formField.apiName
                        }
                    }

                    showHideFieldBasedOnDisplayCondition(field, displayConditionLinkedFields)
                }
            }
        }
        // Only a dropdown change re-filters child options here. Multiselect and checkbox changes
        // affect display conditions alone.
        if (selectedFormField.fieldControlName == FormFieldType.DROPDOWN.value) {
            applyFieldDependencies(selectedFormField)
        }
    }

    /**
     * Shows or hides a field based on its display conditions.
     *
     * The method evaluates whether a field should be visible or hidden based on its display conditions.
     * It checks the operator for a single value condition and verifies if the selected value matches the condition.
     * The field visibility is updated accordingly based on the evaluation.
     *
     * @param field The field to evaluate and potentially show or hide.
     * @param displayConditionsLinkedFields A list of fields that have display conditions linked to the field being evaluated.
     */
    fun showHideFieldBasedOnDisplayCondition(
        field: FormFieldModel,
        displayConditionsLinkedFields: List<FormFieldModel>
    ) {
        // Check if the field should be visible based on display conditions
        val isDisplayConditionSatisfied = displayConditionsLinkedFields.all { formField ->
            // Get the first rule that matches the condition
            val rule = field.parsedDisplayCondition?.rules?.firstOrNull { rule ->
                rule.field == formField.apiName
            }
            // A linked field that no rule names counts as satisfied. Because linked fields are
            // chosen from the rules themselves, this case arises only from unusual input.
            if (rule == null) {
                return@all true
            }
            // Single-id rules fail when the parent is hidden. For "in", the rule passes when its
            // value list contains the selected id as text. Example: value ["3","5"] with selected
            // id 5 finds "5" and passes. With no selection, the id turns into the text "null".
            if (rule.type == RuleTypeEnum.LONG.value) {
                if (!formField.isVisible) {
                    return@all false
                } else if (rule.operator == RuleOperatorEnum.OperatorIn.value) {
                    return@all rule.value.contains(
                        formField.selectedFieldItem?.id.toString()
                    )
                } else if (rule.operator == RuleOperatorEnum.OperatorNotIn.value) {
                    // For "not in", the rule passes when the id text is absent. Example: value
                    // ["3"] with nothing selected looks for "null", does not find it, and passes.
                    return@all !rule.value.contains(
                        formField.selectedFieldItem?.id.toString()
                    )
                }
            } else if (rule.type == RuleTypeEnum.LIST_OF_LONG.value) {
                // List rules fail under either operator when the parent is hidden or has nothing
                // selected.
                if (!formField.isVisible || formField.selectedFieldItems.isEmpty()) {
                    return@all false
                } else {
                    // Example: selected ids 2 and 4 give the set {"2","4"}. A rule with "in" and
                    // value ["4","9"] passes; the same value with "not in" fails.
                    val selectedIds = formField.selectedFieldItems.map { it.id.toString() }.toSet()
                    return@all when (rule.operator) {
                        RuleOperatorEnum.OperatorIn.value -> {
                            rule.value.any { it in selectedIds }
                        }

                        RuleOperatorEnum.OperatorNotIn.value -> {
                            rule.value.none { it in selectedIds }
                        }

                        else -> {
                            // Any other operator on a list rule fails, which hides the field.
                            return@all false
                        }
                    }
                }
            } else {
                // Every other rule type is treated as a boolean. The first rule value, read as
                // "true" ignoring case (an empty list counts as false), must equal the linked
                // field's isChecked, and the linked field must be visible. Example: value ["true"]
                // with an unchecked checkbox hides the field.
                return@all (rule.value.firstOrNull()?.equals(
                    "true",
                    ignoreCase = true
                ) ?: false) == formField.isChecked && formField.isVisible
            }
            // Reached only by a single-id rule whose operator is neither "in" nor "not in", and
            // such a rule fails.
            return@all false
        }
        // Update the visibility of the current field based on the evaluation result
        field.isVisible = isDisplayConditionSatisfied
    }

    /**
     * Applies field dependencies for a selected field.
     */
    fun applyFieldDependencies(selectedFormField: FormFieldModel) {
        // Works on a copy of the list and publishes it once at the end, so collectors see a single
        // update covering all child fields.
        val updatedFormFields = _formFields.value.toMutableList()
        fieldDependencies.forEach { dependency ->
            // Only process dependencies whose parent field is the selected field
            if (dependency.parentField.apiName == selectedFormField.apiName) {
                // Starts empty for each matching dependency, so options filtered for one parent do
                // not carry over to the next dependency.
                var filteredChildOptions: List<FieldItem> = emptyList()

                // Check each field in the updated list to check if it is a child field
                for (index in updatedFormFields.indices) {
                    val field = updatedFormFields[index]

                    // If the field's API name matches the dependency's child API name, update its properties
                    if (dependency.childField.apiName == field.apiName) {
                        val childOptions: List<FieldItem> = dependency.childOptions

                        // Filter child options based on the dependency mapping and selected field item ID
                        dependency.dependencyMapping.forEach {
                            // Each mapping whose parent option id equals the parent's selected id
                            // limits the child to the listed ids. If several mappings match, the
                            // last one wins. Example: a mapping from parent 10 to children [1,2]
                            // with 10 selected leaves only options 1 and 2.
                            if (it.parentFieldOptionId == selectedFormField.selectedFieldItem?.id) {
                                filteredChildOptions = dependency.childOptions.filter { option ->
                                    option.id in it.childFieldOptionId
                                }
                            }
                        }

                        // If no filtered options based on mapping, use all child options
                        if (filteredChildOptions.isEmpty()) {
                            // When no mapping matched, including when the parent has no selection,
                            // the child is offered its full option list.
                            filteredChildOptions = childOptions
                        }
                        // Update the field content based on the field control name (DROPDOWN or MULTISELECT) of the child field
                        when (field.fieldControlName) {
                            // A child dropdown keeps its selection only if that item is still
                            // offered; otherwise both of its selection properties are cleared.
                            FormFieldType.DROPDOWN.value -> {
                                val isContainsItemId = filteredChildOptions.any { filteredChildOption ->
                                    filteredChildOption.id == field.selectedFieldItem?.id
                                }
                                updatedFormFields[index] = field.copy(
                                    childOptions = filteredChildOptions,
                                    selectedDropdownItem = if (isContainsItemId) field.selectedDropdownItem else null,
                                    selectedFieldItem = if (isContainsItemId) field.selectedFieldItem else null,
                                    isItemsDisplayedBasedOnFieldDependency = true
                                )
                            }

                            // A child multiselect keeps only the selected items that are still
                            // offered. Example: selected 1 and 3 with options 1 and 2 keeps only
                            // 1. selectedDropdownItems is rebuilt from the same filter, so both
                            // lists stay aligned.
                            FormFieldType.MULTISELECT.value -> {
                                val filteredSelectedItem =
                                    field.selectedFieldItems.filter { selectedFieldItem ->
                                        filteredChildOptions.any { filteredChildOption ->
                                            filteredChildOption.id == selectedFieldItem.id
                                        }
                                    }
                                updatedFormFields[index] = field.copy(
                                    childOptions = filteredChildOptions,
                                    selectedFieldItems = filteredSelectedItem,
                                    selectedDropdownItems = field.selectedFieldItems.filter { selectedFieldItem ->
                                        filteredChildOptions.any { filteredChildOption ->
                                            filteredChildOption.id == selectedFieldItem.id
                                        }
                                    }.map {
                                        DropdownItemModel(it.id, it.name)
                                    },
                                    isItemsDisplayedBasedOnFieldDependency = true
                                )
                            }

                            else -> {
                                // Other control types receive only the filtered option list.
                                updatedFormFields[index] = field.copy(
                                    childOptions = filteredChildOptions,
                                    isItemsDisplayedBasedOnFieldDependency = true
                                )
                            }
                        }
                    }
                }
            }
        }
        // A fresh list is assigned, so StateFlow collectors see the changed child fields.
        _formFields.value = updatedFormFields.toList()
    }

    /**
     * Determines whether items in a form field should be displayed based on its field dependency.
     *
     * This function checks if the provided `FormFieldModel` has items that should be displayed because
     * they are linked to a parent field. If so, it maps these items into `DropdownItemModel` objects
     * and assigns them to the `dropDownItems` property. The function returns `true` if the items are
     * displayed based on the parent field dependency, otherwise it returns `false`.
     *
     * @param selectedFormField The form field model that is being evaluated.
     * @return `true` if items are displayed based on a field dependency; otherwise, `false`.
     */
    fun isItemsDisplayedBasedOnParentField(selectedFormField: FormFieldModel): Boolean {
        // applyFieldDependencies sets this flag. When it is set, the field's own fieldItems become
        // the shared dropDownItems, and the calling getter returns them without making a request.
        return if (selectedFormField.isItemsDisplayedBasedOnFieldDependency) {
            dropDownItems =
                selectedFormField.fieldItems.map { DropdownItemModel(it.id, it.name) }
            true
        } else {
            false
        }
    }

    /**
     * Retrieves a list of all dropdown items for a given form field by its index.
     *
     * @param index The index of the form field in the `_formFields` list.
     * @param searchedText The text used to filter search results. Defaults to an empty string.
     * @return A list of `DropdownItemModel` objects representing the selectable options for the field.
     * @throws IndexOutOfBoundsException if the `index` is out of the bounds of the `_formFields` list.
     */
    suspend fun getAllFieldItems(index: Int, searchedText: String = ""): List<DropdownItemModel> {
        // An index outside the list throws. Priority is matched by apiName before control type, so
        // a priority field always uses the priority fetch even if it is a lookup control.
        val selectedFormField = _formFields.value[index]

        return when {
            // Retrieve items based on the field's name.
            selectedFormField.apiName == FormFieldAPIName.priority.value -> getPriorityFieldItems(
                selectedFormField,
                searchedText
            )
            // Retrieve items for a lookup type field.
            selectedFormField.fieldControlName == FormFieldType.LOOKUP.value -> getLookUpFields(
                selectedFormField
            )
            // Retrieve items for a standard dynamic field.
            else -> getDynamicFieldItems(selectedFormField, searchedText)
        }
    }

    /**
     * Fetches a list of lookup field items for the specified form field.
     * This function handles retrieving data from the API and respects dependencies.
     *
     * @param selectedFormField The `FormFieldModel` representing the field for which to fetch items.
     * @return A `List<DropdownItemModel>` containing the available field items.
     */
    suspend fun getLookUpFields(selectedFormField: FormFieldModel): List<DropdownItemModel> {
        // Cancels whatever job the previous getter stored. The request and parsing then run on the
        // IO dispatcher.
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                // Keep the search job so that the next request can cancel it.
                searchJob = coroutineContext[Job]
                // The lookup conditions come from the field's parsed configuration and are sent
                // under the "conditions" key. The value is null when the field has no
                // configuration.
                val conditions =
                    mapOf("conditions" to selectedFormField.parsedLookUpFieldConfiguration?.conditions)
                // Dependency-driven fields skip the request entirely and return the items that the
                // shortcut placed in dropDownItems.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    return@withContext dropDownItems
                }
                // A null apiName is sent as an empty string.
                val apiResponse =
                    CreateTicketBL.getLookUpFieldItems(selectedFormField.apiName ?: "", conditions)
                if (apiResponse.isSuccess) {
                    // Clear the previous search results.
                    dropDownItems = emptyList()
                    val response: List<LookUpFieldModel> =
                        CustomJsonParser.parseJson(
                            apiResponse.data.toString(),
                            "result"
                        ) ?: emptyList()
                    val items = response.map { DropdownItemModel(it.id, it.name, it.email) }
                    dropDownItems = items
                    return@withContext items
                } else {
                    // The error is reported through the event flow, and the caller gets an empty
                    // list, so a failed fetch looks like a field with no options.
                    handleApiException(apiResponse)
                    return@withContext emptyList<DropdownItemModel>()
                }
            } catch (exception: Exception) {
                // A thrown exception becomes a 500 error event. Because it is caught inside
                // withContext, the async calls in setDefaultValuesInFormFields still receive a
                // list, and awaitAll does not fail.
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        message = "",
                        statusCode = 500,
                        isTemplateDeleted = true,
                        exception = exception
                    )
                )
                return@withContext emptyList<DropdownItemModel>()
            }
        }
    }

    /**
     * Fetches a list of dynamic field items for the specified form field.
     * This function handles retrieving data from the API and respects dependencies.
     *
     * @param selectedFormField The `FormFieldModel` representing the field for which to fetch items.
     * @param searchedText The text to use for searching or filtering the field items.
     * @return A `List<DropdownItemModel>` containing the available field items.
     */
    suspend fun getDynamicFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                // Keep the search job so that the next request can cancel it.
                searchJob = coroutineContext[Job]
                // Same shortcut as the lookup getter: a field filtered by a parent returns its
                // stored items without a request.
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    return@withContext dropDownItems
                }
                val apiResponse =
                    CreateTicketBL.getDynamicFieldItems(selectedFormField.apiName ?: "", searchedText)
                if (apiResponse.isSuccess) {
                    // Clear the previous search results.
                    dropDownItems = emptyList()
                    val response: List<DynamicFieldModel> =
                        CustomJsonParser.parseJson(
                            apiResponse.data.toString(),
                            "result"
                        ) ?: emptyList()
                    val items = response.map { DropdownItemModel(it.id, it.name) }
                    dropDownItems = items
                    return@withContext items
                } else {
                    handleApiException(apiResponse)
                    return@withContext emptyList<DropdownItemModel>()
                }
            } catch (exception: Exception) {
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        message = "",
                        statusCode = 500,
                        isTemplateDeleted = true,
                        exception = exception
                    )
                )
                return@withContext emptyList<DropdownItemModel>()
            }
        }
    }

    /**
     * Fetches a list of dynamic field items for the specified priority field only.
     * This function handles retrieving data from the API and respects dependencies.
     *
     * @param selectedFormField The `FormFieldModel` representing the field for which to fetch items.
     * @param searchedText The text to use for searching or filtering the field items.
     * @return A `List<DropdownItemModel>` containing the available field items.
     */
    suspend fun getPriorityFieldItems(
        selectedFormField: FormFieldModel,
        searchedText: String
    ): List<DropdownItemModel> {
        searchJob?.cancel()
        return withContext(Dispatchers.IO) {
            try {
                // Keep the search job so that the next request can cancel it.
                searchJob = coroutineContext[Job]
                if (isItemsDisplayedBasedOnParentField(selectedFormField)) {
                    return@withContext dropDownItems
                }
                // The priority request carries only the search text; the field's apiName is not
                // sent.
                val apiResponse = CreateTicketBL.getPriorityItems(searchedText)
                if (apiResponse.isSuccess) {
                    // Clear the previous search results.
                    dropDownItems = emptyList()
                    val response: List<BasicFieldModel> =
                        CustomJsonParser.parseJson(
                            apiResponse.data.toString(),
                            "result"
                        ) ?: emptyList()
                    val items = response.map { DropdownItemModel(it.id, it.name) }
                    dropDownItems = items
                    return@withContext items
                } else {
                    handleApiException(apiResponse)
                    return@withContext emptyList<DropdownItemModel>()
                }
            } catch (exception: Exception) {
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        message = "",
                        statusCode = 500,
                        isTemplateDeleted = true,
                        exception = exception
                    )
                )
                return@withContext emptyList<DropdownItemModel>()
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
        // Only the formatted text is kept. payloadObject parses it back with the English pattern
        // "MMM dd, yyyy", so parseDate's output has to match that pattern.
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
     * Validates the entire form by checking if all form fields meet their required criteria.
     *
     * This function iterates through the list of form fields and uses a `when` statement to
     * apply different validation rules based on the `fieldControlName` of each field. It determines
     * if a field is valid based on whether it is required, if required, and it is in the customer portal.
     * The function handles various field types such as textboxes, dropdowns, multi-selects, checkboxes,
     * radio buttons, and date/time pickers.
     *
     * @return `true` if all form fields are valid; otherwise, `false`.
     */
    fun formValidation(): Boolean {
        // Starts true and only ever flips to false, so one failing field marks the whole form
        // invalid while the remaining fields are still checked.
        var isValidData = true
        val formControlsFieldList = _formFields.value.map { formField ->
            val flagValue =
                if (formField.isRequiredInCustomerPortal == true && formField.isVisibleInCustomerPortal == true && formField.isVisible) {
                    // Example: a required, visible dropdown with no selection yields false. A
                    // hidden or optional field always yields true, whatever its content.
                    when (formField.fieldControlName) {
                        FormFieldType.URL.value,
                        FormFieldType.REGEX.value,
                        FormFieldType.NUMERIC.value,
                        FormFieldType.DECIMAL.value,
                        FormFieldType.SINGLE_LINE_TEXTBOX.value,
                        FormFieldType.MULTI_LINE_TEXTBOX.value -> !formField.textValue.isNullOrBlank()

                        FormFieldType.DROPDOWN.value -> formField.selectedDropdownItem != null
                        FormFieldType.MULTISELECT.value -> formField.selectedDropdownItems.isNotEmpty()
                        FormFieldType.CHECKBOX.value -> formField.isChecked
                        // A required radio field passes only with "Yes", the same rule the radio
                        // update applies.
                        FormFieldType.RADIO_BUTTON.value -> formField.textValue == "Yes"
                        FormFieldType.DATETIME.value -> formField.selectedDateTime != null
                        // A date is checked by its text, whereas a date-time is checked by its
                        // stored object.
                        FormFieldType.DATE.value -> !formField.textValue.isNullOrBlank()
                        else -> true
                    }
                } else {
                    true
                }
            if (!flagValue) {
                isValidData = false
            }

            // Every field is copied with its computed isValid, and the list is replaced even when
            // all fields pass, so old invalid marks are cleared.
            formField.copy(isValid = flagValue)
        }

        _formFields.value = formControlsFieldList
        return isValidData
    }

    /**
     * Constructs a payload object from the list of form fields.
     * This payload includes default fields and custom fields.
     *
     * @return A map representing the payload object.
     */
    fun payloadObject(): Map<String, Any> {
        // Initialize the payload map to hold all the field data
        val payload = mutableMapOf<String, Any>()

        // Iterate through each formField in the list of _formFields
        _formFields.value.forEach { formField ->
            // Only process fields that are visible
            if (formField.isVisible && formField.isVisibleInCustomerPortal == true) {

                // Get the API name associated with the formField
                val apiName = formField.apiName

                // Check if the apiName is not null
                apiName?.let {

                    // Determine the value of the formField based on its control type
                    val value: Any? = when (formField.fieldControlName) {
                        // Handle text-based fields (URL, REGEX, TEXTBOX)
                        FormFieldType.URL.value,
                        FormFieldType.REGEX.value,
                        FormFieldType.SINGLE_LINE_TEXTBOX.value,
                        FormFieldType.MULTI_LINE_TEXTBOX.value -> formField.textValue.orEmpty()
                            .ifEmpty { null } // Set to null if the text value is empty

                        // Handle date-time fields (DATETIME)
                        FormFieldType.DATETIME.value -> formField.selectedDateTime?.let { dateTimeObj ->
                            // Combine the LocalDate and LocalTime from DateTime object
                            val localDateTime = LocalDateTime.of(dateTimeObj.date, dateTimeObj.time)
                                .withSecond(0)
                                .withNano(0)  // Set seconds and nanoseconds to zero

                            // Format the LocalDateTime to an ISO instant string in UTC
                            DateTimeFormatter.ISO_INSTANT.format(
                                localDateTime.atZone(ZoneId.systemDefault()).toInstant()
                            )
                        }
                        // Handle date fields (DATE)
                        FormFieldType.DATE.value -> formField.textValue?.takeIf { it.isNotBlank() }
                            ?.let { dateString ->
                                val inputDateFormatter =
                                    DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)

                                // Parse the date string and reformat it to ISO date format
                                val date = LocalDate.parse(dateString, inputDateFormatter)
                                // Date text in the English "MMM dd, yyyy" pattern is rewritten in
                                // ISO year-month-day form. Text that does not match makes
                                // LocalDate.parse throw, and createTicket's catch reports it. The
                                // date-time branch above zeroes seconds and reads the value in the
                                // device zone. A device two hours ahead of UTC therefore sends
                                // 10:30 as 08:30 in UTC, ending with "Z".
                                DateTimeFormatter.ISO_LOCAL_DATE.format(date)
                            }

                        // Handle numeric fields (NUMERIC)
                        FormFieldType.NUMERIC.value -> formField.textValue?.takeIf { it.isNotEmpty() }
                            ?.let { if (formField.isDefaultField == true) it else it.toLong() }

                        // Handle decimal fields (DECIMAL)
                        FormFieldType.DECIMAL.value -> formField.textValue?.takeIf { it.isNotEmpty() }
                            ?.let {
                                // Numeric text goes through toLong and decimal text through
                                // BigDecimal. Both throw NumberFormatException on non-numeric
                                // text, which is caught in createTicket. BigDecimal keeps the
                                // digits as written, so "0.10" is sent with its trailing zero.
                                BigDecimal(it)
                            }

                        // Handle multi-selection fields (MULTISELECT)
                        FormFieldType.MULTISELECT.value -> formField.selectedDropdownItems.takeIf { it.isNotEmpty() }
                            ?.map { it.id }

                        // Handle checkbox fields (CHECKBOX)
                        FormFieldType.CHECKBOX.value -> formField.isChecked

                        // Handle radio button fields (RADIO_BUTTON)
                        FormFieldType.RADIO_BUTTON.value -> formField.textValue == "Yes"

                        // Handle dropdown fields (DROPDOWN)
                        FormFieldType.DROPDOWN.value -> formField.selectedDropdownItem?.id?.toString()

                        // Default case for unknown field types
                        else -> null
                    }

                    // If a value exists for this field
                    value?.let {

                        // Add the field to the appropriate part of the payload
                        if (formField.isDefaultField == false) {
                            // If this is a custom field, add it under the "customFields" key
                            val customFields =
                                payload.getOrPut("customFields") { mutableMapOf<String, Any>() } as MutableMap<String, Any>
                            // Custom fields, marked by isDefaultField false, share one nested map
                            // under "customFields" that is created on first use. A null
                            // isDefaultField counts as a default field and lands at the top level.
                            // Null values and empty text are left out, but checkbox and radio
                            // fields always produce a boolean, so unchecked ones are sent as
                            // false.
                            customFields[apiName] = it
                        } else {
                            // If this is a default field, add it directly to the payload
                            payload[apiName] = it
                        }
                    }
                }
            }
        }

        // Add a fixed value for ticketFormId
        payload["ticketFormId"] = "51"

        // Return the final constructed payload
        return payload
    }

    /**
     * API call to createTicket
     */
    fun createTicket() {
        // The whole submission runs in viewModelScope, and every exception thrown inside it,
        // including payload parse errors, is turned into an error event.
        viewModelScope.launch {
            try {
                // Validation runs before the busy flag is set. On failure, the state is
                // republished so the invalid marks show, and no request is made.
                val isValidData = formValidation()
                if (!isValidData) {
                    createTicketUIState = CreateTicketLoadedState(_formFields.value)
                    return@launch
                }
                _isCreatingTicket.value = true
                // Built only from the freshly validated list, so the payload reflects the isValid
                // copies that formValidation just stored.
                val payloadObject = payloadObject()
                val apiResponse =
                    CreateTicketBL.createTicket("YOUR_BRAND_ID", payloadObject)
                if (apiResponse.isSuccess) {
                    // Success is reported with an empty message; the field list and UI state are
                    // left unchanged.
                    _uiEvent.emit(CreateTicketEvent.CreateTicketSuccessEvent(""))
                } else {
                    // The create-ticket flag lets server errors that name fields be attached to
                    // those fields through errorInField.
                    handleApiException(apiResponse, true)
                }
            } catch (exception: Exception) {
                // A thrown exception becomes a 500 error event that carries the exception itself.
                _uiEvent.emit(
                    CreateTicketEvent.CreateTicketErrorEvent(
                        message = "",
                        statusCode = 500,
                        isTemplateDeleted = true,
                        exception = exception
                    )
                )
            } finally {
                // Runs on every exit path, including the early return after failed validation,
                // when the flag had not been set.
                _isCreatingTicket.value = false
            }
        }
    }
}
