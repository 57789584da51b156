package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.EditTextType
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {

    private var brandFormDependencies: BrandFormDependency? = null

    private var ticketProperties: TicketDetailsProperties? = null

    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    private val _isTicketUpdated = MutableStateFlow(false)

    /**
     * With no replay, an error event emitted while nothing is collecting is dropped.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>(replay = 0)

    //Configuration of ticket properties
    private val restrictActionsOnClosedTickets = true
    private var isMyOrganizationTicket = false
    private var _originalFormFields = listOf<FormFieldModel>()
    private val emailFormat = "^[a-zA-Z0-9_+&-]+(?:\\." +
            "[a-zA-Z0-9_+&-]+)*@" +
            "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
            "A-Z]{2,7}$"

    /**
     * These defaults are placed ahead of the parsed form fields when merging, so they always come
     * first in the published list.
     */
    private val defaultFields = listOf<FormFieldModel>(

        FormFieldModel(
            apiName = FormFieldAPIName.subject.value,
            fieldType = FormFieldType.EDITTEXT.value,
            fieldControlName = FormFieldType.EDITTEXT.value,
            labelText = application.getString(R.string.subject),
            placeHolderText = application.getString(R.string.subject),
            hint = application.getString(R.string.subject),
            maxLength = 500,
            isMandatory = true,
            isCustom = false,
            editTextType = EditTextType.EmailText,
            regex = emailFormat,
            showLeadingIcon = true,
            leadingIcon = "drawable/subject.png",
            isEnabled = true,
            imageTint = "#1a4e7e",
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.priority.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.priority),
            placeHolderText = application.getString(R.string.priority),
            hint = application.getString(R.string.priority),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/priority.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.status.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.status_label),
            placeHolderText = application.getString(R.string.status_label),
            hint = application.getString(R.string.status_label),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/status.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.group.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.group),
            placeHolderText = application.getString(R.string.group),
            hint = application.getString(R.string.group),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/group.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.agent.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.agent),
            placeHolderText = application.getString(R.string.agent),
            hint = application.getString(R.string.agent),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/agent.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.type.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.type),
            placeHolderText = application.getString(R.string.type),
            hint = application.getString(R.string.type),
            isMandatory = false,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/type.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.cc.value,
            fieldControlName = FormFieldType.EDITTEXT.value,
            fieldType = FormFieldType.EDITTEXT.value,
            labelText = application.getString(R.string.cc),
            placeHolderText = application.getString(R.string.cc),
            hint = application.getString(R.string.cc),
            isMandatory = false,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/cc.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        ),
        FormFieldModel(
            apiName = FormFieldAPIName.form.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            fieldType = FormFieldType.DROPDOWN.value,
            labelText = application.getString(R.string.brand),
            placeHolderText = application.getString(R.string.brand),
            hint = application.getString(R.string.brand),
            isMandatory = true,
            isCustom = false,
            showLeadingIcon = true,
            leadingIcon = "drawable/form.png",
            imageTint = "#1a4e7e",
            isEnabled = true,
            dataFieldTextColor = "#000000"
        )
    )

    // Loads the fields of the given ticket form, prepares them for the current ticket
    // and publishes the result, or emits an error event on failure.
    suspend fun getTicketFormFields(ticketFormId: Int) {
        try {
            // A missing settings object leaves CC enabled further down, not disabled.
            val generalSettings = GeneralSettingManager.getSettings()?.generalSettings

            // Fetch API response on IO dispatcher
            val apiResponse = withContext(Dispatchers.IO) {
                apiServices.getResult(TICKET_FORM_FIELDS, ticketFormId)
            }

            // Handle success response
            if (apiResponse.isSuccess) {
                val jsonData = apiResponse.data.toString()

                // Parse fields
                val parsedFields = CustomJsonParser.parseJson<List<FormFieldModel>>(jsonData, "result") ?: emptyList()

                // Check whether CC is enabled
                val ccConfiguration = generalSettings?.ccConfiguration
                // Only an explicit false disables CC, so null settings or a null configuration
                // keep it.
                val isCcEnabled = ccConfiguration?.isCcEnabled != false

                // Filter CC if not enabled
                val filteredFields = if (!isCcEnabled) {
                    parsedFields.filterNot { it.apiName == FormFieldAPIName.cc.value }
                } else parsedFields

                // Remove form field when no ticket form is given
                val adjustedDefault = if (ticketFormId == 0) {
                    // A form id of 0 means no form was chosen, so the form selector is dropped.
                    defaultFields.filterNot { it.apiName == FormFieldAPIName.form.value }
                } else defaultFields

                // Merge fields and decide disabled
                val mergedFields = (adjustedDefault.map { it.copy() } + filteredFields).map { field ->
                    var f = field.copy()
                    val isSameUser = ticketProperties?.requester?.userId == UserInfoManager.getUserInfo()?.userId
                    // A status id of 5 is the only one treated as closed here.
                    val isClosed = ticketProperties?.ticketStatusId == 5

                    // restrictActionsOnClosedTickets is fixed at true, so a closed ticket is never
                    // editable and every field is disabled. Open tickets stay editable for the
                    // requester or an organization ticket.
                    val canEdit = if (isClosed) !restrictActionsOnClosedTickets && (isSameUser || isMyOrganizationTicket)
                    else (isSameUser || isMyOrganizationTicket)

                    if (!canEdit) f = f.copy(isEnabled = false)

                    // Apply custom agent and group labels
                    if (ticketProperties?.labelForAgent != null && ticketProperties?.labelForAgent != "") {
                        if (f.apiName == FormFieldAPIName.agent.value) {
                            f = f.copy(labelText = ticketProperties?.labelForAgent ?: f.labelText)
                        }
                    }
                    if (ticketProperties?.labelForGroup != null && ticketProperties?.labelForGroup != "") {
                        if (f.apiName == FormFieldAPIName.group.value) {
                            f = f.copy(labelText = ticketProperties?.labelForGroup ?: f.labelText)
                        }
                    }

                    // Parse nested fields
                    f.displayCondition?.let { f = f.copy(displayConditionModel = CustomJsonParser.parseJson<DisplayCondition>(it)) }
                    f.additionalFieldValidation?.let { f = f.copy(additionalFieldValidationModel = CustomJsonParser.parseJson<AdditionalFieldValidation>(it)) }
                    f.lookUpFieldConfiguration?.let { f = f.copy(lookUpFieldConfigurationModel = CustomJsonParser.parseJson<LookUpFieldConfiguration>(it)) }

                    // Set checkbox and radio default values
                    if (f.fieldControlName == FormFieldType.CHECKBOX.value) {
                        // Only the exact text "true" checks the box. Null or any other default
                        // leaves it unchecked.
                        f = f.copy(isChecked = f.defaultValue == "true")
                    }
                    if (f.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
                        // Radio fields carry "Yes" or "No" as the selected value, following the
                        // same "true" rule as checkboxes.
                        f = f.copy(selectedValue = if (f.defaultValue == "true") "Yes" else "No",
                            isChecked = f.defaultValue == "true")
                    }

                    f
                }

                // Remove agent/group fields if no labels exist
                var finalFields = mergedFields
                // A null label hides the field. When ticketProperties is null, both the agent and
                // group fields are removed.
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

                // This reads _formFields.value after both setters have run, so the loaded state
                // includes whatever they wrote.
                setTicketPropertiesUIState(
                    TicketPropertiesState.TicketPropertiesLoadedState(
                        _formFields.value,
                        ticketProperties?.requester
                    )
                )
            } else {
                handleApiException(apiResponse)
            }

        } catch (e: Exception) {
            // Any failure, including a parse error, is reported as code 500 with an empty response
            // body.
            _uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    errorResponse = "",
                    errorCode = 500,
                    isErrorResponse = true,
                    exception = e
                )
            )
        }
    }

}
