/*
 * Fetches the field definitions of one ticket form, merges them after the view model's default
 * fields, and prepares each field for display before handing the result to the view model. Within
 * each field, JSON kept as strings is parsed into companion properties, and checkbox and radio
 * defaults are turned into boolean values. The finished list is stored twice, as an original
 * snapshot and as the emitted form state, before ticket values are applied and the loaded UI state
 * is set. A failed response or any exception is passed back to the view model as an error.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser

/**
 * Loads form fields for a ticket and prepares them for display and editing.
 */
internal class TicketPropertiesFormFieldsLoader(
    private val ticketFormId: Int, private val viewModel: TicketPropertiesViewModel
) {


    /**
     * Suspends because the data call and the error emit are suspending, so it must run inside a
     * coroutine.
     */
    suspend fun load() {
        try {
            val response = TicketBL().getTicketDetailsFormFields(ticketFormId)

            if (response.isSuccess()) {
                val jsonResult = response.data.toString()
                // The parser reports its own errors and returns null on failure
                val apiFields: List<FormFieldModel> =
                    CustomJsonParser.parseJson<List<FormFieldModel>>(jsonResult, "result")
                        ?: emptyList()


                // For form id 0, the default field whose apiName matches the form entry is left
                // out; any other id keeps every default field.
                val actualDefaultFields = if (ticketFormId == 0) {
                    viewModel.getDefaultFields()
                        .filterNot { it.apiName == FormFieldAPIName.form.value }
                } else {
                    viewModel.getDefaultFields()
                }
                // Default fields come first and API fields follow, so the form shows them in that
                // order.
                val combined = actualDefaultFields.map { it.copy() } + apiFields

                val finalFormFields = combined.map { field ->
                    var formField = field.copy()

                    // Parse nested JSON fields
                    if (formField.displayCondition != null) {
                        // Each nested JSON string is parsed into its matching parsed property, and
                        // the raw string stays on the field.
                        val parsedDisplayCondition =
                            CustomJsonParser.parseJson<DisplayCondition>(formField.displayCondition)
                        formField = formField.copy(displayConditionParsed = parsedDisplayCondition)
                    }

                    if (formField.additionalFieldValidation != null) {
                        val parsedAdditionalFieldValidation =
                            CustomJsonParser.parseJson<AdditionalFieldValidation>(
                                formField.additionalFieldValidation
                            )
                        formField =
                            formField.copy(additionalFieldValidationParsed = parsedAdditionalFieldValidation)
                    }

                    if (formField.lookUpFieldConfiguration != null) {
                        val parsedLookUpFieldConfiguration =
                            CustomJsonParser.parseJson<LookUpFieldConfiguration>(
                                formField.lookUpFieldConfiguration
                            )
                        formField =
                            formField.copy(lookUpFieldConfigurationParsed = parsedLookUpFieldConfiguration)
                    }

                    //  Set checkbox and radio button values
                    if (formField.fieldControlName == FormFieldType.CHECKBOX.value) {
                        // Only the exact string "true" gives true; "True", "1", an empty string or
                        // null all give false.
                        formField =
                            formField.copy(valueBoolean = formField.defaultValue == "true")
                    }
                    if (formField.fieldControlName == FormFieldType.RADIO_BUTTON.value) {
                        // Both arguments read the old defaultValue, because they are evaluated
                        // before copy runs; for example "true" becomes "Yes" with true, and null
                        // becomes "No" with false.
                        formField = formField.copy(
                            defaultValue = if (formField.defaultValue == "true") "Yes" else "No",
                            valueBoolean = formField.defaultValue == "true"
                        )
                    }
                    formField
                }

                // Preserve original form fields
                viewModel._originalFormFields = finalFormFields.map { it.copy() }

                // Emit final state
                viewModel._formFields.value = finalFormFields.map { it.copy() }

                // Assign form values to form fields
                viewModel._isTicketUpdated.value = false
                // Called only after the original snapshot and _formFields hold the new fields and
                // the updated flag has been reset.
                viewModel.setStaticFieldValues()
                viewModel.setTicketPropertiesToFormFields()

                // Reads _formFields again after the two setters, so the state carries whatever
                // they left there; the requester is null when ticketProperties is null.
                viewModel.setTicketPropertiesUIState(
                    TicketPropertiesState.TicketPropertiesLoadedState(
                        viewModel._formFields.value, viewModel.ticketProperties?.requester
                    )
                )
            } else {
                // On a failed response no loaded state is set here; the view model handles the
                // response.
                viewModel.handleApiException(response)
            }
        } catch (e: Exception) {
            // Any exception, including one from parsing or the network call, becomes an error
            // event with an empty message and code 500.
            viewModel._uiEvent.emit(
                TicketPropertiesEvent.TicketPropertiesErrorEvent(
                    "", 500, true, e
                )
            )
        }
    }

}
