package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.view.widgets.DateTime
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {
    private val _formFields: MutableStateFlow<List<FormFieldModel>> = MutableStateFlow(mutableListOf<FormFieldModel>())
    private var _originalFormFields: MutableList<FormFieldModel> = mutableListOf<FormFieldModel>()
    private var isMultiFormEnabled: Boolean = false
    private var selectedFormDetails: DropdownItemModel? = null
    private val _isTicketUpdated: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Marks each field whose value differs from the snapshot in _originalFormFields and sets
     * _isTicketUpdated when at least one differs.
     */
    private fun checkIfFieldsNeedUpdate() {
        var hasAnyFieldChanged = false
        val updatedFormFields = _formFields.value.toMutableList()

        // Fields are compared position by position with the original snapshot
        for ((index, newField) in updatedFormFields.withIndex()) {
            // Fields past the end of the snapshot are skipped and keep whatever
            // isTicketFieldUpdated value they already had.
            if (index >= _originalFormFields.size) continue

            val originalField = _originalFormFields[index]
            var hasCurrentFieldChanged = false

            // Control types not listed here are never counted as changed, so their flag is reset
            // to false.
            when (newField.fieldControlName) {
                // Text based types - compare trimmed values
                FormFieldType.URL.value,
                FormFieldType.REGEX.value,
                FormFieldType.NUMERIC.value,
                FormFieldType.DECIMAL.value,
                FormFieldType.SINGLE_LINE_TEXTBOX.value,
                FormFieldType.MULTI_LINE_TEXTBOX.value,
                    FormFieldType.DATE.value -> {
                    // Null and whitespace-only text count as equal, so adding or removing
                    // surrounding spaces is not a change.
                    val newValue = newField.textValue?.trim() ?: ""
                    val originalValue = originalField.textValue?.trim() ?: ""
                    if (newValue != originalValue) {
                        hasCurrentFieldChanged = true
                    }
                }
                // Single selection types
                FormFieldType.DROPDOWN.value,
                FormFieldType.LOOKUP.value -> {
                    val newId = newField.selectedDropdownItem?.id
                    val originalId = originalField.selectedDropdownItem?.id
                    if (newId != originalId) {
                        hasCurrentFieldChanged = true
                    }
                }
                // Multiple selection - compare sorted ids
                FormFieldType.MULTISELECT.value -> {
                    // Sorting makes the order of selection irrelevant, so [3, 1] matches [1, 3].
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
        _isTicketUpdated.value = hasAnyFieldChanged
    }

    /**
     * Only fields flagged by checkIfFieldsNeedUpdate are sent, so the flags must be current before
     * this is called.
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
                        // Seconds and nanoseconds are zeroed, so the payload has minute precision.
                        val localDateTime = LocalDateTime.of(dateTimeObj.date, dateTimeObj.time)
                            .withSecond(0)
                            .withNano(0)
                        // The device's time zone is applied, so 14:30:45 local in a UTC+2 zone
                        // becomes 12:30:00Z.
                        val instantUtc: Instant = localDateTime.atZone(ZoneId.systemDefault()).toInstant()
                        outputIsoDateTimeFormatter.format(instantUtc)
                    }
                }
                FormFieldType.DATE.value -> {
                    // Convert date from "MMM dd, yyyy" to "yyyy-MM-dd" format
                    val dateText = field.textValue?.takeIf { it.isNotBlank() }
                    val formattedDate = dateText?.let {
                        // Locale.ENGLISH keeps English month abbreviations such as "Mar" parseable
                        // on devices set to other languages.
                        val inputFormatter = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.ENGLISH)
                        val outputFormatter = DateTimeFormatter.ISO_LOCAL_DATE
                        // Text that does not match the input pattern throws
                        // DateTimeParseException.
                        val date = LocalDate.parse(it, inputFormatter)
                        outputFormatter.format(date)
                    }
                    fields[field.apiName ?: ""] = formattedDate
                }
                FormFieldType.NUMERIC.value -> {
                    // Non-empty text must be a whole number within Long range, otherwise toLong
                    // throws NumberFormatException.
                    fields[field.apiName ?: ""] = field.textValue?.takeIf { it.isNotEmpty() }?.toLong()
                }
                FormFieldType.DECIMAL.value -> {
                    // Unparsable text becomes null here instead of throwing.
                    fields[field.apiName ?: ""] = field.textValue?.takeIf { it.isNotEmpty() }?.toDoubleOrNull()
                }
                FormFieldType.URL.value,
                FormFieldType.REGEX.value,
                FormFieldType.SINGLE_LINE_TEXTBOX.value,
                FormFieldType.MULTI_LINE_TEXTBOX.value -> {
                    fields[field.apiName ?: ""] = field.textValue
                }
            }

        }

        // Add selected form details if multi-form is enabled
        if (isMultiFormEnabled) {
            // The form id is sent as a string, and a missing selection becomes the text "null".
            fields["ticketFormId"] = selectedFormDetails?.id.toString()
        }
        return mapOf("fields" to fields)
    }
}
