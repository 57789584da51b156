/*
 * Copies a ticket's stored properties into the selection and text values of the form field models
 * held in a state flow, so a form can show the ticket's current values. setStaticFieldValues
 * covers status, group and form. setTicketPropertiesToFormFields covers priority, category, type,
 * resolution due and every non-default custom field, decoding each one by its control type. Both
 * methods mutate the existing FormFieldModel objects inside a copied list and then publish that
 * list back to the flow. The second method also keeps the filled list as the original snapshot,
 * runs applyDisplayConditionInitially, and passes a brand dropdown built from
 * brandFormDependencies to applyFieldDisplayConditionAndDependencyOnSelectedField.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import kotlinx.coroutines.flow.MutableStateFlow

// Fills the ticket's form fields from the ticket's properties, including static fields,
// custom fields and the brand dependency, and then applies the display conditions.
class TicketPropertiesViewModel : ViewModel() {

    /**
     * Holds the current form fields. Each update stores a new list, but its elements are the same
     * objects, changed in place.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    /**
     * Snapshot set by setTicketPropertiesToFormFields. It is the very list also published to
     * _formFields, so both share the same element objects.
     */
    private var _originalFormFields = emptyList<FormFieldModel>()

    /**
     * Read when the brand field is built. When it is null, the brand field gets id 0 and an empty
     * name.
     */
    var brandFormDependencies : BrandFormDependency? = null

    /**
     * Source of every value copied into the fields. While it is null, every guarded branch is
     * skipped and fields keep their values, except the form field, which still takes
     * selectedFormDetails.
     */
    private var ticketProperties : TicketDetailsProperties? = null

    /**
     * Form chosen for the ticket. When its id differs from the ticket's own form id, it replaces
     * the ticket's form in setStaticFieldValues.
     */
    private var selectedFormDetails: DropdownItemModel? = null

    fun setStaticFieldValues() {
        val result = _formFields.value.map { it.copy() }.toMutableList()
        result.forEach {
            when (it.apiName) {
                FormFieldAPIName.status.value -> {
                    if (ticketProperties?.status != null) {
                        // The dropdown id comes from ticketStatusId while the field item id comes
                        // from statusOptionId, so the two selections can carry different ids for
                        // the same status name.
                        it.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.ticketStatusId ?: 0,
                            name = ticketProperties?.status ?: ""
                        )
                        it.selectedFieldItem = FieldItem(
                            fieldOptionId = ticketProperties?.statusOptionId ?: 0,
                            fieldOptionName = ticketProperties?.status ?: ""
                        )
                    }
                }

                FormFieldAPIName.group.value -> {
                    if (ticketProperties?.group != null) {
                        // Only the group name is available, so the id is fixed at 0 and no field
                        // item is set.
                        it.selectedDropdownItem =
                            DropdownItemModel(id = 0, name = ticketProperties?.group ?: "")
                    }
                }

                FormFieldAPIName.form.value -> {
                    // Example: a ticket form id of 5 and a selected id of 5 take the ticket's
                    // form. A selected id of 7 puts form 7 into both selections. If
                    // selectedFormDetails is null, the dropdown selection becomes null and the
                    // field item gets id 0 and an empty name.
                    if (ticketProperties?.ticketFormDetails != null && selectedFormDetails?.id == ticketProperties?.ticketFormDetails?.id) {
                        it.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.ticketFormDetails?.id ?: 0,
                            name = ticketProperties?.ticketFormDetails?.name ?: ""
                        )
                        it.selectedFieldItem = FieldItem(
                            fieldOptionId = ticketProperties?.ticketFormDetails?.id ?: 0,
                            fieldOptionName = ticketProperties?.ticketFormDetails?.name ?: ""
                        )
                    } else {
                        it.selectedDropdownItem = selectedFormDetails
                        it.selectedFieldItem = FieldItem(
                            fieldOptionId = selectedFormDetails?.id ?: 0,
                            fieldOptionName = selectedFormDetails?.name ?: ""
                        )
                    }
                }
            }
        }
        _formFields.value = result
    }

    fun setTicketPropertiesToFormFields() {
        val result = _formFields.value.toMutableList()
        result.forEach {
            when (it.apiName) {
                FormFieldAPIName.priority.value -> {
                    // priorityId, categoryId and typeId are objects with an id and a name. A
                    // missing part falls back to 0 or an empty name.
                    if (ticketProperties?.priorityId != null) {
                        it.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.priorityId?.id ?: 0,
                            name = ticketProperties?.priorityId?.name ?: ""
                        )
                        it.selectedFieldItem = FieldItem(
                            fieldOptionId = ticketProperties?.priorityId?.id ?: 0,
                            fieldOptionName = ticketProperties?.priorityId?.name ?: ""
                        )
                    }
                }
                FormFieldAPIName.category.value -> {
                    if (ticketProperties?.categoryId != null) {
                        it.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.categoryId?.id ?: 0,
                            name = ticketProperties?.categoryId?.name ?: ""
                        )
                        it.selectedFieldItem = FieldItem(
                            fieldOptionId = ticketProperties?.categoryId?.id ?: 0,
                            fieldOptionName = ticketProperties?.categoryId?.name ?: ""
                        )
                    }
                }

                FormFieldAPIName.type.value -> {
                    if (ticketProperties?.typeId != null) {
                        it.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.typeId?.id ?: 0,
                            name = ticketProperties?.typeId?.name ?: ""
                        )
                        it.selectedFieldItem = FieldItem(
                            fieldOptionId = ticketProperties?.typeId?.id ?: 0,
                            fieldOptionName = ticketProperties?.typeId?.name ?: ""
                        )
                    }
                }

                FormFieldAPIName.resolutionDue.value ->{
                    if(ticketProperties?.resolutionDue != null){
                        // The value is turned into text with toString before parsing, so any
                        // non-string due value is parsed by its text form.
                        it.textValue = StringToDateTime.parseString(dateString = ticketProperties?.resolutionDue.toString())
                    }
                }

                // Listed explicitly so that cc never falls into the custom-field branch below.
                FormFieldAPIName.cc.value -> {
                    // Nothing to do here
                }

                else -> {
                    // Custom values are looked up by the field's apiName. isDefaultField must be
                    // exactly false, so a null flag also skips the field.
                    val customField = ticketProperties?.customFields?.get(it.apiName)
                    if (customField != null && it.isDefaultField == false) {
                        when (it.fieldControlName) {
                                FormFieldType.DROPDOWN.value -> {
                                    if(customField is Map<*,*>) {
                                        // The option map's id must be a Double and is truncated by
                                        // toInt, for example 12.0 becomes 12. An id of any other
                                        // type makes the cast throw.
                                        it.selectedDropdownItem = DropdownItemModel(
                                            id = (customField["id"] as Double).toInt(),
                                            name = customField["name"].toString()
                                        )
                                        it.selectedFieldItem = FieldItem(
                                            fieldOptionId = (customField["id"] as Double).toInt(),
                                            fieldOptionName = customField["name"].toString()
                                        )
                                    }
                                }

                            FormFieldType.NUMERIC.value,
                            FormFieldType.DECIMAL.value,
                            FormFieldType.URL.value,
                            FormFieldType.REGEX.value,
                            FormFieldType.SINGLE_LINE_TEXTBOX.value,
                            FormFieldType.MULTI_LINE_TEXTBOX.value -> {
                                // Text-like values are stored in their toString form, so a Double
                                // value 3.0 becomes the text 3.0.
                                it.textValue = customField.toString()
                            }

                            FormFieldType.CHECKBOX.value -> {
                                // The cast accepts only a Boolean here, because customField is
                                // non-null. A value of any other type throws.
                                it.checked = customField as Boolean?
                            }

                            FormFieldType.RADIO_BUTTON.value -> {
                                // A Boolean true becomes Yes and false becomes No, while other
                                // values keep their text. Only the exact text Yes marks the button
                                // checked, so yes in lower case stays unchecked.
                                val radioValue = when (customField) {
                                    is Boolean -> if (customField) "Yes" else "No"
                                    else -> customField.toString()
                                }
                                it.textValue = radioValue
                                it.checked = radioValue == "Yes"
                            }

                            FormFieldType.DATE.value -> {
                                it.textValue = StringToDateTime.stringToDateConversion(customField.toString())
                            }

                            FormFieldType.DATETIME.value -> {
                                // Both the parsed date-time and its display text are kept, each
                                // derived from the same raw string.
                                it.selectedDateTime = StringToDateTime.convertIsoStringToDateTime(customField.toString())
                                it.textValue = StringToDateTime.parseString(dateString = customField.toString())
                            }

                            FormFieldType.MULTISELECT.value -> {
                                // Non-list values and entries that are not maps are skipped. Each
                                // option is appended to the items the field already holds, and its
                                // Double id is converted as in the dropdown case.
                                if (customField is List<*>) {
                                    customField.forEach { field ->
                                        if (field is Map<*, *>) {
                                            it.selectedDropdownItems += DropdownItemModel(
                                                id = (field["id"] as Double).toInt(),
                                                name = field["name"].toString()
                                            )
                                            it.selectedFieldItems += FieldItem(
                                                fieldOptionId = (field["id"] as Double).toInt(),
                                                fieldOptionName = field["name"].toString()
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
        // The filled list is published before applyDisplayConditionInitially runs, and the same
        // list becomes the original snapshot.
        _originalFormFields = result
        _formFields.value = result
        applyDisplayConditionInitially()
        // The brand field is built here and passed on without being added to the list. Its
        // dropdown id is brandId, while its field item id is fieldOptionId.
        val brand = FormFieldModel(name = "Brand",
            apiName = FormFieldAPIName.brand.value,
            fieldControlName = FormFieldType.DROPDOWN.value,
            selectedDropdownItem = DropdownItemModel(
                id = brandFormDependencies?.brandId ?: 0,
                name = brandFormDependencies?.brandName ?: ""
            ),
            selectedFieldItem = FieldItem(
                fieldOptionId = brandFormDependencies?.fieldOptionId ?: 0,
                fieldOptionName = brandFormDependencies?.brandName ?: ""
            )
        )
        // Runs last, after the display conditions, with the brand field as the selected field.
        applyFieldDisplayConditionAndDependencyOnSelectedField(brand)
    }

}
