/*
 * Loads ticket-editing data in coroutines on viewModelScope and prepares it for a dynamic form.
 * getBrandFormDependencies stores the form mapping that getTicketProperties later uses to find the
 * ticket's form, so it needs to have finished first. getTicketProperties then requests that form's
 * fields through getTicketFormFields. Failures go either to handleApiException or out as error
 * events on _uiEvent, and applyDisplayConditionInitially works on whatever list _formFields holds
 * at that moment.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.CustomFields
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TicketPropertiesViewModel : ViewModel() {

    /**
     * Created with no replay or extra buffer, so an event emitted while nothing is collecting is
     * dropped rather than kept for a later collector.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    /**
     * Starts empty, so applyDisplayConditionInitially does nothing until a field list has been
     * stored here.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    var brandFormDependencies: BrandFormDependency? = null
    var ticketProperties: TicketDetailsProperties? = null


    /**
     * Fetch brand form dependencies
     */

    fun getBrandFormDependencies() {
        viewModelScope.launch {
            try {
                val response = CreateTicketBL.getBrandFormDependencies()
                if (response.isSuccess) {
                    // The payload is parsed from its "result" member, and a successful parse
                    // replaces any earlier value.
                    brandFormDependencies = CustomJsonParser.parseJson<BrandFormDependency>(response.data.toString(), "result")
                } else {
                    handleApiException(response)
                }
            } catch (e: Exception) {
                // Any thrown exception, including one from parsing, is reported as code 500 with
                // an empty message, flagged as a connection exception, with the exception
                // attached.
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "",
                        500,
                        isConnectionException = true,
                        e
                    )
                )
            }
        }
    }

    fun getTicketProperties() {
        viewModelScope.launch {
            try {
                val response = TicketBL().getTicketDetailsProperties(ticketId.toInt())
                if (response.isSuccess) {
                    ticketProperties = CustomJsonParser.parseJson<TicketDetailsProperties>(response.data.toString(), "result")
                    ticketProperties?.apply {
                        // Convert customFields to custom form fields to customFormFieldsList
                        customFields?.map { customField ->
                            CustomFields(key = customField.key, value = customField.value)
                        }?.also { customFields ->
                            customFormFieldsList = customFields
                        }

                        // Select ticket form from which the ticket has been created
                        val selectedForm = brandFormDependencies?.formMappingDetails?.find { it.formId == ticketFormDetails?.id }

                        // A missing match gives id 0 and an empty name, and that same 0 is the
                        // form id requested below.
                        selectedFormDetails = DropdownItemModel(
                            id = selectedForm?.formId ?: 0,
                            name = selectedForm?.labelForCustomerPortal ?: ""
                        )

                        // Fetch ticket form related fields
                        getTicketFormFields(ticketFormId = selectedForm?.formId ?: 0)
                    }
                } else {
                    handleApiException(response)
                }
            } catch (e: Exception) {
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "",
                        500,
                        isConnectionException = true,
                        e
                    )
                )
            }
        }
    }

    /**
     * this method used to get all Ticket form fields based ticket form id
     * Based on the ticket form id we can get all form fields & we can dynamically render UI field
     * according to response.
     */
    fun getTicketFormFields(ticketFormId: Int) {
        viewModelScope.launch {
            getTicketFormFieldsInternal(ticketFormId)
        }
    }

    /**
     * Apply field display condition & dependency field initially.
     */
    fun applyDisplayConditionInitially() {
        // Iterates the current snapshot of the list and compares each field against every field,
        // so the work grows with the square of the field count.
        _formFields.value.forEach { field ->
            // List of fields that depend on the current field's display condition
            val displayConditionsLinkedFields =
                _formFields.value.filter { x -> field.parsedDisplayCondition?.rules?.any { it.field == x.apiName } == true }

            // Show/Hide field based on display condition
            showHideFieldBasedOnDisplayCondition(
                field,
                displayConditionsLinkedFields
            )

            // Apply field dependencies
            if (field.fieldControlName == FormFieldType.DROPDOWN.value) {
                // Only dropdown fields get dependency handling, and only after their own display
                // condition has been applied.
                applyFieldDependencies(field)
            }
        }
    }
}
