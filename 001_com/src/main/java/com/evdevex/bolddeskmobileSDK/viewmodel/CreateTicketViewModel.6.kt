package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.enums.RuleOperatorEnum
import com.evdevex.bolddeskmobileSDK.enums.RuleTypeEnum
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import kotlinx.coroutines.flow.MutableStateFlow

class CreateTicketViewModel(
    application: Application,
    apiUrl: String?,
    apiKey: String?,
    val designation: String?,
    private val dynamicFormDateFormat: String,
) : AndroidViewModel(application) {
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    private var fieldDependencies: List<FieldDependencyModel> = emptyList()
    var dropDownItems: List<DropdownItemModel> = emptyList()

    fun applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField: FormFieldModel) {
        for (field in _formFields.value) {
            // Field with display condition based on the selected formfield need to be applied
            if (field.parsedDisplayCondition != null && field.parsedDisplayCondition?.rules?.isNotEmpty() == true &&
                field.parsedDisplayCondition?.rules?.any { it.field == selectedFormField.apiName } == true
            ) {
                // Collects every field the rules mention, not only the selected one, so the whole
                // condition is evaluated again.
                val displayConditionLinkedFields =
                    _formFields.value.filter { linkedField ->
                        field.parsedDisplayCondition?.rules?.any { rule ->
                            rule.field == linkedField.apiName
                        } == true
                    }
                showHideFieldBasedOnDisplayCondition(
                    field,
                    displayConditionLinkedFields,
                )
            }
        }
        // Dependencies run after display conditions, so visibility is decided on the selection
        // before child items are filtered.
        if (selectedFormField.fieldControlName == FormFieldType.DROPDOWN.value) {
            // Field dependencies will work only for dropdown fields
            applyFieldDependencies(selectedFormField)
        }
    }

    /**
     * Display conditions
     * Hide or show fields based on display condition
     */
    fun showHideFieldBasedOnDisplayCondition(
        field: FormFieldModel,
        displayConditionsLinkedFields: List<FormFieldModel>,
    ) {
        // A field is visible only when every linked field satisfies its rule; a linked field with
        // no matching rule counts as passing, and an empty linked list leaves the field visible.
        field.isVisible =
            displayConditionsLinkedFields.all { linkedField ->
                val rule =
                    field.parsedDisplayCondition?.rules?.firstOrNull { rule ->
                        rule.field == linkedField.apiName
                    } ?: return@all true
                when (rule.type) {
                    RuleTypeEnum.LONG.value -> {
                        // A hidden linked field fails the rule whatever the operator, so
                        // OperatorNotIn is not satisfied by a hidden parent.
                        if (!linkedField.isVisible) return@all false
                        when (rule.operator) {
                            RuleOperatorEnum.OperatorIn.value -> {
                                // With no selection the id becomes the string "null", so
                                // OperatorIn fails and OperatorNotIn passes unless the rule values
                                // contain "null".
                                rule.value.contains(linkedField.selectedFieldItem?.id.toString())
                            }

                            RuleOperatorEnum.OperatorNotIn.value -> {
                                !rule.value.contains(linkedField.selectedFieldItem?.id.toString())
                            }

                            else -> false
                        }
                    }

                    RuleTypeEnum.LIST_OF_LONG.value -> {
                        // An empty selection fails both operators, so OperatorNotIn needs at least
                        // one selected item.
                        if (!linkedField.isVisible ||
                            linkedField.selectedFieldItems.isEmpty()
                        ) {
                            return@all false
                        }
                        val selectedIds = linkedField.selectedFieldItems.map { it.id.toString() }.toSet()
                        when (rule.operator) {
                            // OperatorIn passes if any rule value is selected, e.g. values
                            // ["1","5"] with selected {5,7} passes.
                            RuleOperatorEnum.OperatorIn.value -> rule.value.any { it in selectedIds }
                            // OperatorNotIn passes only if no rule value is selected; with values
                            // ["1","5"] and selected {5,7} it fails.
                            RuleOperatorEnum.OperatorNotIn.value -> rule.value.none { it in selectedIds }
                            else -> false
                        }
                    }

                    else -> {
                        // Any other rule type is treated as a checkbox: the first rule value is
                        // matched to "true" ignoring case, and a missing value counts as false.
                        val ruleValue = rule.value.firstOrNull()?.equals("true", ignoreCase = true) ?: false
                        ruleValue == linkedField.isChecked &&
                            linkedField.isVisible
                    }
                }
            }
    }

    /**
     * Field dependencies
     * Used to filter only selected form fieldItems based on selected parent fieldItems
     */
    fun applyFieldDependencies(selectedFormField: FormFieldModel) {
        // Changes go into a copy and are published once at the end, so collectors see a single
        // update.
        val updatedFormFields = _formFields.value.toMutableList()
        // Iterate through the field dependencies to determine which child items should be displayed based on the selected parent field's items
        for (dependency in fieldDependencies) {
            // Check if the dependency's parent field matches the selected parent field
            if (dependency.parentField.apiName == selectedFormField.apiName) {
                var childOptions: List<FieldItem>? = null
                var filteredChildOptions: List<FieldItem> = emptyList()
                // Find the corresponding child field in the current form
                for (index in 0 until updatedFormFields.size) {
                    val field = updatedFormFields[index]
                    if (dependency.childField.apiName == field.apiName) {
                        childOptions = dependency.childOptions
                        // Filter child items based on whether they are contained the selectedparent items by their IDs
                        for (dependencyField in dependency.dependencyMapping) {
                            // Check if the dependency field's parent field has item matches the current field's selected item
                            if (selectedFormField.selectedFieldItem != null &&
                                dependencyField.parentFieldOptionId == selectedFormField.selectedFieldItem?.id
                            ) {
                                // Only read-only-free items listed for the matching parent option
                                // are kept; if several mappings match, the last one wins.
                                filteredChildOptions =
                                    dependency.childOptions.filter { item ->
                                        item.isReadOnly == false && item.id in dependencyField.childFieldOptionId
                                    }
                            }
                        }
                        // When no mapping matches, or the filter leaves nothing, the child shows
                        // all of its options instead of an empty list.
                        if (filteredChildOptions.isEmpty()) {
                            filteredChildOptions = childOptions
                        }
                        val updatedField =
                            when (field.fieldControlName) {
                                FormFieldType.DROPDOWN.value -> {
                                    // Check if the current item of the field is in filtered items, if yes then set it as selected in filtered items or else it should be null.
                                    val isContainsInChildOptions =
                                        if (field.selectedFieldItem != null) {
                                            filteredChildOptions.any { item -> item.id == field.selectedFieldItem?.id }
                                        } else {
                                            false
                                        }
                                    // A previous selection is kept only if it is still among the
                                    // filtered options, otherwise both selection fields are
                                    // cleared.
                                    val selectedItem = if (isContainsInChildOptions) field.selectedFieldItem else null
                                    field.copy(
                                        selectedDropdownItem =
                                            if (isContainsInChildOptions) {
                                                field.selectedDropdownItem
                                            } else {
                                                null
                                            },
                                        fieldChildItems = filteredChildOptions,
                                        selectedFieldItem = selectedItem,
                                        isHavingFieldDependency = true,
                                    )
                                }

                                FormFieldType.MULTISELECT.value -> {
                                    // A multiselect keeps only the selected items still present in
                                    // the filtered options, which may leave it empty.
                                    val selectedItems =
                                        field.selectedFieldItems.filter { item ->
                                            filteredChildOptions.any { it.id == item.id }
                                        }

                                    // Check if any of the current selected item of the field is in filtered items, if yes then set it as selected in filtered items or else it should be null.
                                    field.copy(
                                        selectedFieldItems = selectedItems,
                                        multipleSelectedDropdownItem =
                                            field.selectedFieldItems
                                                .filter { item ->
                                                    filteredChildOptions.any { it.id == item.id }
                                                }.map { item ->
                                                    DropdownItemModel(
                                                        id = item.id,
                                                        name = item.name,
                                                    )
                                                },
                                        fieldChildItems = filteredChildOptions,
                                        isHavingFieldDependency = true,
                                    )
                                }

                                else -> {
                                    // Other field types only get the filtered child items
                                    field.copy(
                                        isHavingFieldDependency = true,
                                        fieldChildItems = filteredChildOptions,
                                    )
                                }
                            }
                        // The updated copy replaces the field at the same index, so field order is
                        // unchanged.
                        updatedFormFields[index] = updatedField
                    }
                }
            }
        }
        _formFields.value = updatedFormFields.toList()
    }

    /**
     * Fills the dropdown items from the formfield's items when they are displayed based on field dependency.
     *
     * @param selectedFormField The formfield whose items are shown.
     * @return `true` if items are successfully populated for the formfield, `false` otherwise.
     */
    fun isItemsDisplayedBasedOnParentField(selectedFormField: FormFieldModel): Boolean {
        var isItemsAdded = false
        // When the flag is false, dropDownItems keeps its previous value and false is returned.
        if (selectedFormField.isItemsDisplayedBasedOnFieldDependency) {
            dropDownItems =
                selectedFormField.fieldItems.map { item ->
                    DropdownItemModel(
                        id = item.id,
                        name = item.name,
                    )
                }
            isItemsAdded = true
        }
        return isItemsAdded
    }
}
