/*
 * Builds an update payload from the edited ticket form fields held in a state flow, sends it from
 * a coroutine and reports the result as one-shot events. updateTicketFields runs formValidation
 * first and stops early if it fails. Otherwise it sets the updating flag, has getPayLoadObject
 * turn the changed fields into typed values, and hands them to TicketBL. Success or failure goes
 * out on the shared event flow, and the flag is cleared on every exit path.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Locale
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class TicketPropertiesViewModel : ViewModel() {

    /**
     * A shared flow created with no replay, so an event emitted while nothing is collecting is not
     * kept for later collectors.
     */
    private val _uiEvent = MutableSharedFlow<TicketPropertiesEvent>()

    /**
     * getPayLoadObject reads this value when it is called, so the payload reflects the last
     * published list.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    private var ticketProperties: TicketDetailsProperties? = null

    fun getPayLoadObject(): Map<String, Map<String, Any?>> {
        val formFields = _formFields.value.toMutableList()
        // Only fields that report an update are sent, so an unchanged form yields a payload
        // holding just ticketFormId.
        val fields = formFields.filter { it.isTicketFieldUpdated() }

        // Only fields of known control types end up in the payload
        val payloadFields = fields.mapNotNull { field ->
            var value: Any? = null

            // Each branch yields an apiName-to-value pair, and toMap keeps the later pair when two
            // fields share a key.
            when {
                field.fieldControlName == FormFieldType.MULTISELECT.value ->
                    (field.apiName ?: "") to field.selectedDropdownItems.map { it.id }

                field.fieldControlName == FormFieldType.DROPDOWN.value ->
                    (field.apiName ?: "") to field.selectedDropdownItem?.id

                field.fieldControlName == FormFieldType.CHECKBOX.value || field.fieldControlName == FormFieldType.RADIO_BUTTON.value ->
                    (field.apiName ?: "") to field.isChecked

                field.fieldControlName == FormFieldType.DATETIME.value -> {
                    //Output format for Datetime control type
                    val outputFormatter =DateTimeFormatter.ISO_INSTANT
                    // Seconds and nanoseconds are dropped, and the local time is read in the
                    // device zone before conversion, so 14:30:45 on a UTC+2 device is sent as
                    // 12:30:00Z.
                    value = field.selectedDateTime?.let { dateTimeObj ->
                        LocalDateTime.of(dateTimeObj.date, dateTimeObj.time)
                            .withSecond(0)
                            .withNano(0)
                            .atZone(ZoneId.systemDefault())
                            .toInstant()
                            .let { instant ->
                                outputFormatter.format(instant) // returns in UTC "Z"
                            }
                    }
                    (field.apiName ?: "") to value
                }

                field.fieldControlName == FormFieldType.DATE.value -> {
                    val inputFormatter =DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)
                    val outputFormatter = DateTimeFormatter.ISO_LOCAL_DATE
                    // Blank text maps to null. Other text must match "MMM dd, yyyy" in English, or
                    // parse throws, which ends the payload build.
                    value = field.textValue?.takeIf {
                        it.isNotBlank()
                    }?.let {
                        LocalDate.parse(it,inputFormatter).format(outputFormatter)
                    }
                    (field.apiName ?: "") to value
                }

                field.fieldControlName == FormFieldType.NUMERIC.value -> {
                    // Only an empty string maps to null, and any other text that is not a whole
                    // number throws NumberFormatException.
                    value = field.textValue?.takeIf { it.isNotEmpty() }?.toLong()
                    (field.apiName ?: "") to value
                }

                field.fieldControlName == FormFieldType.DECIMAL.value -> {
                    // toBigDecimal keeps the written scale, so "1.50" is sent with two decimal
                    // places.
                    value = field.textValue?.takeIf { it.isNotEmpty() }?.toBigDecimal()
                    (field.apiName ?: "") to value
                }

                field.fieldControlName == FormFieldType.URL.value || field.fieldControlName == FormFieldType.REGEX.value|| field.fieldControlName == FormFieldType.SINGLE_LINE_TEXTBOX.value|| field.fieldControlName == FormFieldType.MULTI_LINE_TEXTBOX.value ->
                    (field.apiName ?: "") to field.textValue

                else -> null
            }
        }.toMap()

        val ticketFormId = selectedFormDetails?.id

        // ticketFormId is added on the right of the plus, so it replaces any field whose apiName
        // is also "ticketFormId".
        return mapOf(
            "fields" to payloadFields + mapOf("ticketFormId" to ticketFormId)
        )
    }

    fun updateTicketFields() {

        viewModelScope.launch {
            try {
                // A failed check republishes the loaded state with the current fields and
                // requester, then returns before the updating flag is set.
                if (!formValidation()) {
                    setTicketPropertiesUIState(
                        TicketPropertiesState.TicketPropertiesLoadedState(
                            formFields = _formFields.value,
                            getTicketProperties()?.requester
                        )
                    )
                    return@launch
                }
                // The flag is raised before the network call, so observers see it for the whole
                // request.
                _isUpdatingTicket.value = true
                val ticketBL = TicketBL()
                val response = ticketBL.updateTicket(
                    ticketId = ticketId.toInt(),
                    payload = getPayLoadObject(),
                )
                if (response.isSuccess()) {
                    _uiEvent.emit(
                        TicketPropertiesEvent.TicketPropertiesSuccessEvent(
                            "",
                        )
                    )
                } else {
                    handleApiException(response)
                }
            } catch (ex: Exception) {
                _uiEvent.emit(
                    TicketPropertiesEvent.TicketPropertiesErrorEvent(
                        message = "",
                        statusCode = 500,
                        isInternetErrorException = ex !is DateTimeParseException && ex !is NumberFormatException,
                        exception = ex
                    )
                )
            } finally {
                // The flag is cleared after success, failure, an exception or the early validation
                // return.
                _isUpdatingTicket.value = false
            }
        }
    }
}
