/*
 * Keeps an editable copy of a ticket's form fields for the properties screen and a snapshot of the
 * fields as loaded. Each update method replaces one field in the working list by index, compares
 * the new text with the snapshot to set the ticket-updated flag, and republishes the list with the
 * requester as a loaded UI state. API failures become one-shot error events on a shared flow, and
 * formValidation marks every field valid or invalid before a submit. The snapshot and the lateinit
 * update flag must be set before any update method runs; otherwise Kotlin throws on first access.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class TicketPropertiesViewModel(private val dataService: DataService) : ViewModel() {
    /**
     * Has no replay, so an error event emitted while nothing collects is dropped rather than
     * delivered later.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()
    /**
     * Represents the collective UI state for ticket properties,
     * including form fields, dropdown data, and CC emails.
     */
    var ticketPropertiesUIState: MutableState<TicketPropertiesState?> = mutableStateOf(null)
        /**
         * Only this class replaces the state; the UI reads it.
         */
        private set


    /**
     * Always replaced with a new list rather than changed in place, so the StateFlow sees a
     * different value and emits.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    // Original form fields to track unchanged state
    private var _originalFormFields: List<FormFieldModel> = emptyList()

    private lateinit var ticketId: String


    /**
     * Supplies the requester passed with every loaded state; while it is null, the state carries a
     * null requester.
     */
    private var ticketProperties: TicketDetailsProperties? = null


    /**
     * Reflects only the field edited last. Editing field 2 and then restoring field 5 to its
     * loaded value sets it to false, even though field 2 still differs.
     */
    private lateinit var _isTicketUpdated : MutableStateFlow<Boolean>

    /**
     * The index must be valid in both the working list and the snapshot, which are read in the
     * same order.
     */
    fun updateTextValue(index: Int, value: String) {
        // Validate the Multine, single line textbox, Regex, Numeric, decimal textbox data
        val updatedFields = _formFields.value.toMutableList();
        var field = updatedFields[index]
        field = field.copy(
            textValue = value
        )

        // Reset error if the field is filled
        if (value.isNotEmpty() && !field.errorInField.isNullOrEmpty()) {
            // This changes the fresh copy, not the object still held in the old list.
            field.errorInField = null
        }
        updatedFields[index] = field;

        _formFields.value = updatedFields;

        if (value != _originalFormFields[index].textValue) {
            _isTicketUpdated.value = true
            // The flag is written on the object already stored in the new list, so the list holds
            // the change after it has been published.
            field.ticketFieldUpdated = true
        } else {
            _isTicketUpdated.value = false
            field.ticketFieldUpdated = false
        }
        setTicketPropertiesUIState(TicketPropertiesState.TicketPropertiesLoadedState(_formFields.value,ticketProperties?.requester))
    }

    /**
     * Stores the picked value and its formatted text; the formatted text is what gets compared
     * with the snapshot. A null value clears both.
     */
    fun updateDateTimeValue(index: Int,dateTime: DateTime?) {
         val updatedFields = _formFields.value.toMutableList();
         var field = updatedFields[index];

         field = field.copy(
             textValue = dateTime?.let { DateTimeToStringConversion.parseDateTime(it) },
             selectedDateTime = dateTime,
         );

        // Required visible fields are valid only when a value is set
        if(field.isRequiredInCustomerPortal==true && field.isVisibleInCustomerPortal==true && field.isVisible){
        // For example, a required field that is visible to customers and is cleared becomes
        // invalid; a field that is not required stays valid.
        field.valid = dateTime != null; // Valid if DateTime is not null
        } else{
            field.valid = true;
        }

        // Reset error if the field is filled
        if (dateTime != null) {
            field.errorInField = null;
        }

        updatedFields[index] = field;

         _formFields.value = updatedFields;

        if (field.textValue != _originalFormFields[index].textValue) {
            _isTicketUpdated.value = true;
            field.ticketFieldUpdated = true
        } else {
            _isTicketUpdated.value = false
            field.ticketFieldUpdated = false
        }
        setTicketPropertiesUIState(TicketPropertiesState.TicketPropertiesLoadedState(_formFields.value,ticketProperties?.requester))

    }

    /**
     * Works like the date-time update, but only the formatted text is stored. selectedDateTime is
     * left as it was.
     */
    fun updateDateValue(index: Int,date: Long?) {
        val updatedFields = _formFields.value.toMutableList();
        var field = updatedFields[index];

        field = field.copy(
            textValue = date?.let { DateTimeToStringConversion.parseDate(it) }
        );

        // Required visible fields are valid only when a value is set
        if(field.isRequiredInCustomerPortal==true && field.isVisibleInCustomerPortal==true && field.isVisible){
            field.valid = date != null; // Valid if date is not null
        } else{
            field.valid = true;
        }

        // Reset error if the field is filled
        if (date != null) {
            field.errorInField = null;
        }

        updatedFields[index] = field;

        _formFields.value = updatedFields;

        if (field.textValue != _originalFormFields[index].textValue) {
            _isTicketUpdated.value = true;
            field.ticketFieldUpdated = true
        } else {
            _isTicketUpdated.value = false
            field.ticketFieldUpdated = false
        }
        setTicketPropertiesUIState(TicketPropertiesState.TicketPropertiesLoadedState(_formFields.value,ticketProperties?.requester))

    }

    /**
     * Chooses the message by searching the text form of the response data. Cancellation emits
     * nothing, a timeout gives a generic message, and anything else is parsed as an error body.
     */
    suspend fun handleApiException(  apiResponse:APIResponse, isUpdateTicketAPI: Boolean=false ) {

        val exception = apiResponse.data.toString();

        if (exception.contains("CancellationException")) {
            return
        } else {
            if (apiResponse.data.toString().contains("SocketTimeoutException")) {
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        "Request Failed",
                        apiResponse.statusCode
                    )
                )
            } else {
                // If parsing yields null, the generic "Request Failed" message is used below.
                val errorMessageResponse = CustomJsonParser.parseJson<ExceptionMessage>(apiResponse.data.toString());

                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        errorMessageResponse?.getErrorMessage() ?: "Request Failed",
                        apiResponse.statusCode
                    )
                )
            }
        }
    }

    /**
     * Returns false if any field fails. Only fields that are required, visible to customers and
     * visible on screen are checked; all others pass, as do control types not listed here.
     */
    fun formValidation()  : Boolean {
        var isFormFieldValid =  true;
        val formFieldsValue =  _formFields.value
        // Publishes the list with updated valid flags so the UI can mark failing fields; this does
        // not push a new UI state.
        _formFields.value =   formFieldsValue.map { field ->
            val isFieldValid = when {
            field.isRequiredInCustomerPortal == true
                && field.isVisibleInCustomerPortal==true
                && field.isVisible == true ->  when  {
                field.fieldControlName == FormFieldType.URL.value ||
                        field.fieldControlName == FormFieldType.REGEX.value ||
                        field.fieldControlName == FormFieldType.NUMERIC.value ||
                        field.fieldControlName == FormFieldType.DECIMAL.value ||
                        field.fieldControlName == FormFieldType.SINGLE_LINE_TEXTBOX.value ||
                        field.fieldControlName == FormFieldType.MULTI_LINE_TEXTBOX.value -> {
                    // Validate text fields
                    field.textValue?.isNotBlank() == true
                }
                field.fieldControlName == FormFieldType.DROPDOWN.value -> {
                    // Validate single dropdown
                    field.selectedDropdownItem !=null
                }
                field.fieldControlName == FormFieldType.MULTISELECT.value -> {
                    // Validate multi-select dropdowns
                    field.selectedDropdownItems.isNotEmpty()
                }
                field.fieldControlName == FormFieldType.CHECKBOX.value -> {
                    // Validate checkbox fields
                    field.isChecked

                }
                // A required radio button passes only when its text is exactly "Yes".
                field.fieldControlName == FormFieldType.RADIO_BUTTON.value -> {
                    // Validate radio button fields
                    field.textValue == "Yes"
                }
                // A date-time field needs a selected value object; its formatted text alone is not
                // enough.
                field.fieldControlName == FormFieldType.DATETIME.value ->
                    // Date-Time Validation
                    field.selectedDateTime != null // Must select both date & time

                field.fieldControlName== FormFieldType.DATE.value -> {
                    !field.textValue.isNullOrBlank() && field.textValue?.isNotBlank() == true
                }
                else -> true
            }
            else -> true
        };

            if(!isFieldValid){
                isFormFieldValid = false;
            }


            // Every field gets a fresh valid flag, so a field that failed earlier is cleared once
            // it passes.
            field.copy(valid = isFieldValid)

        }
        return isFormFieldValid
    }


}
