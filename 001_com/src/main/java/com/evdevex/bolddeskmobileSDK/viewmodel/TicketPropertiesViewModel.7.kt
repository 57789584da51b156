package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import kotlinx.coroutines.flow.MutableStateFlow

class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Both must be initialised before setTicketPropertiesToFormFields runs. Otherwise reading them
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _formFields: MutableStateFlow<List<FormFieldModel>>
    private lateinit var _originalFormFields: List<FormFieldModel>

    private var brandFormDependencies: BrandFormDependency? = null
    private var ticketProperties: TicketDetailsProperties? = null

    /**
     * Copies the ticket property values into the form fields, then applies the display
     * conditions and the brand field dependency.
     */
    fun setTicketPropertiesToFormFields() {
        // toMutableList copies only the list. The FormFieldModel objects are shared, so the writes
        // below also change them wherever else they are referenced.
        val formFields = _formFields.value.toMutableList();

        formFields.forEach { formField ->
            when (formField.apiName) {
                FormFieldAPIName.priority.value -> {
                    // Built-in fields are written only when the ticket has a value, so otherwise
                    // they keep what they held. When ticketProperties is null, every built-in
                    // branch is skipped.
                    if (ticketProperties?.priorityId != null) {
                        val selectedItemDropdown = DropdownItemModel(
                            id = ticketProperties?.priorityId?.id ?: 0,
                            text = ticketProperties?.priorityId?.name ?: ""
                        )
                        formField.selectedDropdownItem = selectedItemDropdown

                        val fieldItem = FieldItem(
                            fieldValue = ticketProperties?.priorityId?.id ?: 0,
                            fieldDisplayName = ticketProperties?.priorityId?.name ?: ""
                        )
                        formField.selectedFieldItem = fieldItem
                    }
                }

                FormFieldAPIName.category.value -> {
                    if (ticketProperties?.categoryId != null) {
                        val selectedItemDropdown = DropdownItemModel(
                            id = ticketProperties?.categoryId?.id ?: 0,
                            text = ticketProperties?.categoryId?.name ?: ""
                        )
                        formField.selectedDropdownItem = selectedItemDropdown

                        val fieldItem = FieldItem(
                            fieldValue = ticketProperties?.categoryId?.id ?: 0,
                            fieldDisplayName = ticketProperties?.categoryId?.name ?: ""
                        )
                        formField.selectedFieldItem = fieldItem
                    }
                }

                FormFieldAPIName.type.value -> {
                    if (ticketProperties?.typeId != null) {
                        val selectedItemDropdown = DropdownItemModel(
                            id = ticketProperties?.typeId?.id ?: 0,
                            text = ticketProperties?.typeId?.name ?: ""
                        )
                        formField.selectedDropdownItem = selectedItemDropdown

                        val fieldItem = FieldItem(
                            fieldValue = ticketProperties?.typeId?.id ?: 0,
                            fieldDisplayName = ticketProperties?.typeId?.name ?: ""
                        )
                        formField.selectedFieldItem = fieldItem
                    }
                }

                FormFieldAPIName.resolutionDue.value -> {
                    if (ticketProperties?.resolutionDue != null) {
                        formField.textValue = StringToDateTime.parseString(
                            dateTimeString = ticketProperties?.resolutionDue.toString(),
                            userDate = true
                        )
                    }
                }

                FormFieldAPIName.cc.value -> {
                    if (ticketProperties?.cc != null) {
                        val ccEmails = ticketProperties?.cc?.mapNotNull { it.email } ?: emptyList()

                        val formattedText = ccEmails.joinToString("; ")
                        formField.textValue = formattedText
                    }
                }

                else -> {
                    // Custom values are keyed by the field's apiName. The value is null when the
                    // key is absent or ticketProperties is null.
                    val customFieldValue = ticketProperties?.customFields?.get(formField.apiName)

                    // Safe checks with .let to avoid non-null assertion
                    if (formField.isDefaultField == false) {
                        // A field with no control name is left unchanged.
                        formField.fieldControlName?.let { controlName ->
                            when {
                                // Dropdown / Lookup
                                controlName == FormFieldType.DROPDOWN.value || controlName == FormFieldType.LOOKUP.value -> {
                                    if (customFieldValue is Map<*, *>) {
                                        formField.selectedDropdownItem = DropdownItemModel(
                                            id = (customFieldValue["id"] as Double).toInt(),
                                            text = customFieldValue["name"].toString()
                                        )

                                        formField.selectedFieldItem = FieldItem(
                                            fieldValue = (customFieldValue["id"] as Double).toInt(),
                                            fieldDisplayName = customFieldValue["name"].toString()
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
                                    // A missing value leaves the existing text untouched.
                                    customFieldValue?.let {
                                        formField.textValue = it.toString()
                                    }
                                }

                                // Boolean group (both checkbox + radio)
                                controlName == FormFieldType.CHECKBOX.value -> {
                                    if (customFieldValue != null) {
                                        // A non-null value must be a Boolean or the cast throws. A
                                        // missing value resets the box to unchecked rather than
                                        // keeping its state.
                                        formField.isChecked = customFieldValue as Boolean
                                    } else {
                                        formField.isChecked = false
                                    }
                                }

                                controlName == FormFieldType.RADIO_BUTTON.value -> {
                                    // A null value counts as "No". A non-Boolean value keeps its
                                    // own text, and the box is checked only if that text is
                                    // exactly "Yes".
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
                                    // Unlike the text group, a missing value sets textValue to
                                    // null instead of keeping the old text.
                                    formField.textValue = customFieldValue?.toString()
                                        ?.let { StringToDateTime.stringToDateConversion(it) }
                                }

                                controlName == FormFieldType.DATETIME.value -> {
                                    customFieldValue?.let {
                                        formField.selectedDateTime =
                                            StringToDateTime.convertIsoStringToDateTime(it.toString())
                                        formField.textValue = StringToDateTime.parseString(
                                            dateTimeString = it.toString(),
                                            userDate = true
                                        )
                                    }
                                }

                                // Multiselect
                                controlName == FormFieldType.MULTISELECT.value -> {
                                    if (customFieldValue is List<*>) {
                                        customFieldValue.forEach { item ->
                                            if (item is Map<*, *>) {
                                                // Entries are appended to whatever the field already
                                                // holds. List items that are not maps are skipped.
                                                formField.selectedDropdownItems += DropdownItemModel(
                                                    (item["id"] as Double).toInt(),
                                                    item["name"].toString()
                                                )
                                                formField.selectedFieldItems += FieldItem(
                                                    fieldValue = (item["id"] as Double).toInt(),
                                                    fieldDisplayName = item["name"].toString()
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

        // From here on, _originalFormFields and _formFields.value hold the same list instance and
        // the same field objects.
        _originalFormFields = formFields
        _formFields.value = formFields

        // This runs only after the populated list has been assigned to both properties.
        applyDisplayConditionInitially()

        val fieldApiName = FormFieldAPIName.brand.value
        val fieldControlName = FormFieldType.DROPDOWN.value

        // This brand field is never added to the list. It only triggers dependency evaluation. Its
        // dropdown id is brandId but its field value is fieldOptionId, and both fall back to 0
        // when no dependency is set.
        val brandField = FormFieldModel(
            fieldHeader = "Brand",
            apiName = fieldApiName,
            fieldControlName = fieldControlName,
            selectedDropdownItem = DropdownItemModel(
                id = brandFormDependencies?.brandId ?: 0,
                text = brandFormDependencies?.brandName ?: ""
            ),
            selectedFieldItem = FieldItem(
                fieldValue = brandFormDependencies?.fieldOptionId ?: 0,
                fieldDisplayName = brandFormDependencies?.brandName ?: ""
            )
        )

        applyFieldDisplayConditionAndDependencyOnSelectedField(brandField)
    }

}
