package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.models.getErrorMessage
import com.evdevex.bolddeskmobileSDK.utils.CustomJsonParser
import com.evdevex.bolddeskmobileSDK.utils.DateTimeToStringConversion
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

@StabilityInferred(parameters = 0)
internal class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {

    private val _formFields: MutableStateFlow<List<FormFieldModel>> = MutableStateFlow(emptyList())

    private var ticketProperties: TicketDetailsProperties? = null

    /**
     * No replay and no buffer, so an event emitted while nothing is collecting is dropped rather
     * than queued.
     */
    private val _uiEvent: MutableSharedFlow<TicketPropertiesEvent> = MutableSharedFlow()


    fun updateCheckboxValue(
        index: Int,
        isChecked: Boolean
    ) {
        // An index outside the list throws IndexOutOfBoundsException.
        val updatedFormFields = _formFields.value.toMutableList()
        val formField = updatedFormFields[index]
        var updatedFormField = formField.copy(isChecked = isChecked)
        // Validity follows the checkbox only for required, portal-visible, visible fields; any
        // other field is always marked valid.
        if (updatedFormField.isRequiredInCustomerPortal == true && updatedFormField.isVisibleInCustomerPortal == true && updatedFormField.isVisible) {
            updatedFormField.isValid = isChecked
        }
        else {
            updatedFormField.isValid = true
        }
        updatedFormFields[index] = updatedFormField
        // The new list is published before the follow-up calls, and the state below reads
        // _formFields.value after them, so it includes any changes they make.
        _formFields.value = updatedFormFields
        applyFieldDisplayConditionAndDependencyOnSelectedField(updatedFormField)
        checkIfFieldsNeedUpdate()
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )
    }

    fun updateTextValue(
        index: Int,
        value: String
    ) {
        val fields = _formFields.value.toMutableList()

        val updatedFormField = fields[index].copy(textValue = value)
        // An existing error is cleared only for non-empty input; isValid is not recomputed here.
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
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )
    }

    // Function to update the DateTime selection
    fun updateDateTimeValue(
        index: Int,
        dateTime: DateTime?
    ) {
        val fields = _formFields.value.toMutableList()
        var updatedFormField = fields[index].copy(selectedDateTime = dateTime,
            textValue = dateTime?.let {DateTimeToStringConversion.parseDateTime(it) }     // Update the display value
        )

        if (updatedFormField.isRequiredInCustomerPortal == true && updatedFormField.isVisibleInCustomerPortal == true && updatedFormField.isVisible) {
            updatedFormField.isValid= dateTime != null
        }
        else {
            updatedFormField.isValid = true
        }
        // Errors are cleared only when a value is chosen; clearing the value leaves any earlier
        // error in place.
        if(dateTime != null){
            updatedFormField.errorInField=null
        }
        fields[index] = updatedFormField
        _formFields.value = fields
        checkIfFieldsNeedUpdate()
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )

    }

    fun updateDateValue(
        index: Int,
        date: Long?
    ) {
        val fields = _formFields.value.toMutableList()
        // Only the formatted text is kept, not the raw value; formValidation checks DATE fields by
        // that text.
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
        setTicketPropertiesUIState(
            TicketPropertiesState.TicketPropertiesLoadedState(
                _formFields.value,
                ticketProperties?.requester
            )
        )

    }


    /**
     * Failures are classified from the text of apiResponse.data. A cancellation emits nothing; a
     * socket timeout and a 500 each emit their own event and return early. Only the last branch
     * yields a value, and a null parse or message there falls back to the generic string through
     * the trailing elvis.
     */
    suspend fun handleApiException(apiResponse: APIResponse, isUpdateTicketAPI: Boolean = false) {
        val alertMessage =
            if (apiResponse.data.toString().contains("CancellationException")) return
            else if (apiResponse.data.toString().contains("SocketTimeoutException")) {
                _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent(application.getString(R.string.somethingWentWrong), apiResponse.statusCode))
                return
            }
            else {
                if (apiResponse.statusCode == 500){
                    // A 500 body is read as ServerExceptionMessage; when parsing gives null, the
                    // generic string is shown instead.
                    val errorString = CustomJsonParser.parseJson<ServerExceptionMessage>(apiResponse.data.toString())
                    _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent((errorString?.message ?: application.getString(R.string.somethingWentWrong)),apiResponse.statusCode))
                    return
                }
                val exceptionMessage =
                    CustomJsonParser.parseJson<ExceptionMessage>(apiResponse.data.toString())
                exceptionMessage?.getErrorMessage()

            } ?: application.getString(R.string.somethingWentWrong)
        _uiEvent.emit(TicketPropertiesEvent.TicketPropertiesErrorEvent(alertMessage,apiResponse.statusCode))

    }

    /**
     * Only fields that are required, shown in the portal, visible and editable are checked; all
     * others count as valid. Every field is rewritten with its own isValid, and there is no early
     * exit, so each invalid field gets flagged, not just the first.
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
                            field.textValue != null && field.textValue.isNotBlank()
                        }

                        FormFieldType.DROPDOWN.value -> {
                            field.selectedDropdownItem != null
                        }

                        // A required radio button passes only when its text is exactly "Yes".
                        FormFieldType.RADIO_BUTTON.value -> {
                            field.textValue == "Yes"
                        }

                        FormFieldType.DATE.value -> {
                            field.textValue != null && field.textValue.isNotBlank()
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

            field.copy(
                isValid = isFieldValid)
        }

        // Update the formFields with validation results
        _formFields.value = updatedFields

        return allFieldsAreValid
    }

}
