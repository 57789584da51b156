package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.TicketDetailsProperties
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds a ticket's dynamic form fields and rewrites them when a parent field changes or when
 * ticket values are loaded. Each update builds a full list and assigns it to the state flow once,
 * so collectors see at most one change per call.
 */
class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Internal state flow that maintains the current list of all dynamic form fields.
     */
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    /**
     * Field dependencies configuration.
     * Contains parent-child field relationships that control the options of child fields.
     * Used by dependency resolution to update form fields.
     */
    private var fieldDependencies: List<FieldDependencyModel> = emptyList()
    /**
     * When null, setStaticFieldValues leaves status, agent and group untouched, and the form field
     * falls back to selectedFormDetails.
     */
    private var ticketProperties: TicketDetailsProperties? = null
    /**
     * Form chosen on screen. It wins over the ticket's own form unless both ids match. A null here
     * clears the form field's dropdown selection and leaves a field item with id 0 and an empty
     * name.
     */
    private var selectedFormDetails: DropdownItemModel? = null
    /**
     * Dropdown items built from the field items of a field whose items depend on a parent field.
     */
    private var dropDownItems: List<DropdownItemModel> = emptyList()

    /**
     * Recomputes child options for every dependency whose parent is selectedFormField. Status and
     * group are never treated as children here; their values come from setStaticFieldValues.
     */
    fun applyFieldDependencies(selectedFormField: FormFieldModel) {
        val updatedFields = _formFields.value.toMutableList()

        fieldDependencies.forEach { fieldDependency ->
            if (fieldDependency.parentField.apiName == selectedFormField.apiName) {
                var childItems: List<FieldItem> = listOf()
                var applicableChildItems: List<FieldItem> = emptyList()

                for (index in updatedFields.indices) {
                    val field = updatedFields[index]
                    if (fieldDependency.childField.apiName == field.apiName &&
                        field.apiName != FormFieldAPIName.status.value &&
                        field.apiName != FormFieldAPIName.group.value
                    ) {
                        childItems = fieldDependency.childOptions

                        // Each matching mapping overwrites the list, so if several mappings share
                        // the selected option id, the last one wins. Read-only options are
                        // dropped.
                        for (dependencyMapping in fieldDependency.dependencyMapping) {
                            if (selectedFormField.selectedFieldItem != null &&
                                dependencyMapping.parentFieldOptionId == selectedFormField.selectedFieldItem?.id
                            ) {
                                applicableChildItems =
                                    fieldDependency.childOptions.filter {
                                        it.isReadOnly == false &&
                                        dependencyMapping.childFieldOptionId.contains(it.id)
                                    }
                            }
                        }

                        // This covers no parent selection, no matching mapping, or a mapping whose
                        // options are all read-only or absent. In each case the child offers every
                        // option of the dependency rather than none.
                        if (applicableChildItems.isEmpty()) {
                            applicableChildItems = childItems
                        }

                        // A dropdown selection outside the new options is not cleared. It is kept
                        // and flagged with the parent's customer portal label, so the form can
                        // show which field caused the mismatch.
                        val updatedField = when (field.fieldControlName) {
                            FormFieldType.DROPDOWN.value -> {
                                val selectedItem =
                                    if (field.selectedFieldItem != null &&
                                        applicableChildItems.orEmpty().any { it.id == field.selectedFieldItem?.id }
                                    ) field.selectedFieldItem
                                    else if (field.selectedFieldItem != null) {
                                        field.selectedFieldItem
                                    }
                                    else null

                                field.copy(
                                    selectedFieldItem = selectedItem,
                                    selectedDropdownItem =
                                        if (field.selectedDropdownItem != null &&
                                            applicableChildItems.orEmpty().any { it.id == field.selectedFieldItem?.id }
                                        ) field.selectedDropdownItem
                                        else if (field.selectedDropdownItem != null) {
                                            field.selectedDropdownItem
                                        }
                                        else null,
                                    childItems = applicableChildItems,
                                    isDependencyParent = true,
                                    hasDependencyCustomFiledError = (
                                            field.selectedFieldItem != null &&
                                                    !applicableChildItems.orEmpty().any {
                                                        it.id == field.selectedFieldItem?.id
                                                    }
                                    ),
                                    parentDependencyFieldName =
                                        if (field.selectedFieldItem != null &&
                                            !applicableChildItems.orEmpty().any {
                                                it.id == field.selectedFieldItem?.id
                                            }
                                        ) fieldDependency.parentField.labelForCustomerPortal
                                        else ""
                                )
                            }
                            FormFieldType.MULTISELECT.value -> {
                                // A multiselect is flagged if any one selected item is missing
                                // from the options. An empty selection is never flagged. The
                                // dropdown copies are rebuilt from the selected items on every
                                // call.
                                val hasDependencyError =
                                    field.selectedFieldItems.orEmpty().any { selectedItem ->
                                        !applicableChildItems.orEmpty().any { childItem -> childItem.id == selectedItem.id }
                                    }
                                val parentFieldName =
                                    if (hasDependencyError) fieldDependency.parentField.labelForCustomerPortal
                                    else ""

                                field.copy(
                                    selectedFieldItems = field.selectedFieldItems,
                                    selectedDropdownItems =
                                        field.selectedFieldItems.orEmpty().map { item ->
                                            DropdownItemModel(
                                                id = item.id,
                                                name = item.name
                                            )
                                        },
                                    childItems = applicableChildItems,
                                    isDependencyParent = true,
                                    hasDependencyCustomFiledError = hasDependencyError,
                                    parentDependencyFieldName = parentFieldName
                                )
                            }
                            else -> {
                                // Other control types only receive the new option list; their
                                // selections and error state stay as they were.
                                field.copy(
                                    childItems = applicableChildItems,
                                    isDependencyParent = true
                                )
                            }
                        }

                        updatedFields[index] = updatedField
                    }
                }
            }
        }

        // Update all fields at once
        _formFields.value = updatedFields.toList()
    }

    /**
     * Caches fieldItems as dropdown items only when the field's items depend on another field.
     * When this returns false, dropDownItems keeps whatever an earlier call stored.
     */
    fun isItemsDisplayedBasedOnParentField(selectedFormField : FormFieldModel): Boolean {
        if (selectedFormField.isItemsDisplayedBasedOnFieldDependency) {
            dropDownItems = selectedFormField.fieldItems.map { fieldItem ->
                DropdownItemModel(
                    id = fieldItem.id,
                    name = fieldItem.name,
                )
            }
            return true
        }
        return false
    }

    /**
     * Writes ticket values into the status, agent, group and form fields. Unlike
     * applyFieldDependencies, it assigns to the existing field objects instead of copying them, so
     * the same instances in the current state change as well.
     */
    fun setStaticFieldValues() {
        val updatedFields = _formFields.value.toMutableList()

        for (index in updatedFields.indices) {
            val field = updatedFields[index]

            when (field.apiName) {
                FormFieldAPIName.status.value -> {
                    // The dropdown item takes ticketStatusId while the field item takes
                    // statusOptionId; the two ids come from different properties.
                    if (ticketProperties?.status != null) {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.ticketStatusId ?: 0,
                            name = ticketProperties?.status ?: ""
                        )
                        field.selectedFieldItem = FieldItem(
                            id = ticketProperties?.statusOptionId ?: 0,
                            name = ticketProperties?.status ?: ""
                        )
                    }
                }
                FormFieldAPIName.agent.value -> {
                    // A null agent leaves the field unchanged; only an empty string means no agent
                    // is assigned. The id is always 0 because only a name is known.
                    if (ticketProperties?.agent != null && ticketProperties?.agent != "") {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = ticketProperties?.agent ?: ""
                        )
                    } else if (ticketProperties?.agent == "") {
                        // No agent assigned: show the "not yet assigned" text
                        val notYetAssignedText = getApplication<Application>().getString(R.string.notYetAssignedText)
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = notYetAssignedText
                        )
                    }
                }
                FormFieldAPIName.group.value -> {
                    if (ticketProperties?.group != null && ticketProperties?.group != "") {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = ticketProperties?.group?.ifEmpty { "--" } ?: "--"
                        )
                    } else if (ticketProperties?.group == "") {
                        // An empty group shows "--"; a null group leaves the field as it was.
                        field.selectedDropdownItem = DropdownItemModel(
                            id = 0,
                            name = "--"
                        )
                    }
                }
                FormFieldAPIName.form.value -> {
                    // The ticket's own form is shown only when it matches the selected form by id,
                    // for example both 12. Any other pairing, including a missing ticket form,
                    // takes selectedFormDetails.
                    if (ticketProperties?.ticketFormDetails != null && selectedFormDetails?.id == ticketProperties?.ticketFormDetails?.id) {
                        field.selectedDropdownItem = DropdownItemModel(
                            id = ticketProperties?.ticketFormDetails?.id ?: 0,
                            name = ticketProperties?.ticketFormDetails?.name ?: ""
                        )
                        field.selectedFieldItem = FieldItem(
                            id = ticketProperties?.ticketFormDetails?.id ?: 0,
                            name = ticketProperties?.ticketFormDetails?.name ?: ""
                        )
                    } else {
                        field.selectedDropdownItem = selectedFormDetails
                        field.selectedFieldItem = FieldItem(
                            id = selectedFormDetails?.id ?: 0,
                            name = selectedFormDetails?.name ?: ""
                        )
                    }
                }
            }
        }

        // Update all fields at once
        _formFields.value = updatedFields
    }
}
