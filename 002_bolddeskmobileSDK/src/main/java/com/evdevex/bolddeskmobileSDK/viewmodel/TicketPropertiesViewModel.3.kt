/*
 * Keeps the ticket form's fields in a state flow and works out which fields are shown and which
 * options they offer after the user changes one field. A change enters through
 * applyFieldDisplayConditionAndDependencyOnSelectedField. It first re-checks the display rules of
 * every field that refers to the changed field, setting each field's isVisible directly on the
 * field object. For a dropdown it then runs applyFieldDependencies, which narrows each dependent
 * child's options using the stored dependency mappings and writes copied fields back as a new
 * list. The dependency list and the cached dropdown items are private state kept between calls.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import androidx.lifecycle.ViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldAPIName
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.enums.RuleOperatorEnum
import com.evdevex.bolddeskmobileSDK.enums.RuleTypeEnum
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import kotlinx.coroutines.flow.MutableStateFlow

class TicketPropertiesViewModel : ViewModel() {
    /**
     * Holds the current form. applyFieldDependencies replaces the whole list, but
     * display-condition checks change isVisible on the listed field objects themselves.
     */
    internal val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    private var dropDownItems: List<DropdownItemModel?> = emptyList()
    /**
     * Each entry links a parent field to a child field. It also holds the child's full option list
     * and a mapping from parent option ids to the child option ids they allow.
     */
    private var fieldDependencies: List<FieldDependencyModel> = emptyList()

    fun applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField: FormFieldModel) {
        _formFields.value.forEach { field ->
            val rules = field.parsedDisplayCondition?.rules
            if (rules.isNullOrEmpty()) return@forEach

            // Only fields whose rules mention the changed field are re-checked. The linked list
            // holds every field named in those rules, not only the changed one, so all of the
            // field's conditions are checked together.
            if (rules.any { it.Field == selectedFormField.apiName }) {
                val linkedFields = _formFields.value.filter { x ->
                    rules.any { it.Field == x.apiName }
                }
                showHideFieldBasedOnDisplayCondition(field, linkedFields)
            }
        }

        // Visibility is settled before options are narrowed, and only a dropdown change drives
        // dependencies.
        if(selectedFormField.fieldControlName == FormFieldType.DROPDOWN.value) {
            applyFieldDependencies(selectedFormField)
        }
    }

    fun showHideFieldBasedOnDisplayCondition(
        field: FormFieldModel,
        displayConditionsLinkedFields: List<FormFieldModel>
    ) {
        // A field is shown only if every linked field meets its rule. With no linked fields, all
        // returns true and the field is shown.
        field.isVisible = displayConditionsLinkedFields.all { linkedField ->
            val rule = field.parsedDisplayCondition?.rules?.firstOrNull { it.Field == linkedField.apiName }

            // A linked field that has no rule of its own does not block visibility.
            if (rule == null) {
                return@all true
            }

            when (rule.Type) {
                RuleTypeEnum.LONG.value -> {
                    when {
                        // A hidden parent hides the dependent field whatever value the parent
                        // holds.
                        !linkedField.isVisible -> {
                            return@all false
                        }
                        (rule.Operator == RuleOperatorEnum.OperatorIn.value) -> {
                            // The selected id is turned into text so it can be compared with the
                            // rule's string values. With nothing selected the text is "null", so
                            // an In rule of [3,7] passes for selection 7 and fails when nothing is
                            // selected.
                            return@all rule.Value.contains(linkedField.selectedFieldItem?.id.toString())
                        }
                        (rule.Operator == RuleOperatorEnum.OperatorNotIn.value) -> {
                            return@all !rule.Value.contains(linkedField.selectedFieldItem?.id.toString())
                        }
                        else -> {
                            return@all false
                        }
                    }
                }
                RuleTypeEnum.LIST_OF_LONG.value -> {
                    when {
                        !linkedField.isVisible -> {
                            return@all false
                        }
                        // For multi-select parents, an empty selection hides the field under both
                        // In and NotIn.
                        linkedField.selectedFieldItems.isEmpty() -> {
                            return@all false
                        }
                        (rule.Operator == RuleOperatorEnum.OperatorIn.value) -> {
                            val selectedValues = linkedField.selectedFieldItems.map { it.id.toString() }
                                .toSet()
                            // In passes if at least one rule value is selected: a rule of [2,4]
                            // with selections {4,9} passes.
                            return@all rule.Value.any { value ->
                                value in selectedValues
                            }
                        }
                        (rule.Operator == RuleOperatorEnum.OperatorNotIn.value) -> {
                            val selectedValues = linkedField.selectedFieldItems.map { it.id.toString() }
                                .toSet()
                            // NotIn passes only when none of the rule values is selected: a rule
                            // of [2,4] passes with {9} and fails with {2,9}.
                            return@all rule.Value.all { value ->
                                value !in selectedValues
                            }
                        }
                        else -> {
                            return@all false
                        }
                    }
                }
                else -> {
                    // Any other rule type is handled as a checkbox rule. The first rule value
                    // counts as true only for "true" in any letter case, and as false when it is
                    // absent. It must equal the linked field's checked state, and the linked field
                    // must also be visible and editable by the user.
                    val ruleValue = rule.Value.firstOrNull()?.equals("true", ignoreCase = true) ?: false
                    return@all ruleValue == linkedField.isChecked && linkedField.isVisible && linkedField.userCanEdit == true
                }
            }
        }
    }

    // To handle the field dependency functionality
    // Based on the selected parent field option in field dependency, the selected dependent field options will be filtered and displayed.
    fun applyFieldDependencies(selectedFormField: FormFieldModel) {
        // Works on a copy so that all replaced fields are published together in one assignment at
        // the end.
        val updatedFormFields = _formFields.value.toMutableList()

        fieldDependencies.forEach { dependency ->
            // Parent field mapped in field dependency
            if(dependency.parentField.apiName == selectedFormField.apiName) {
                var filteredChildOptions: List<FieldItem> = emptyList()
                for (index in updatedFormFields.indices) {
                    //Child field mapped in field dependency
                    val field = updatedFormFields[index]

                    if (dependency.childField.apiName == field.apiName) {
                        // Status and group children are left as they are, even when a dependency
                        // names them.
                        if (field.apiName == FormFieldAPIName.status.value 
                            || field.apiName == FormFieldAPIName.group.value) {
                            //The Field dependency not work for status and group
                            continue
                        }
                        val allDependencyTypeChildOptions = dependency.childOptions
                        for (parentOption in dependency.dependencyMapping){ 
                            // Picks the mapping entry for the parent's selected option, and if
                            // several entries share that id, the last one wins. For example,
                            // selection 5 with mapping 5 → [10,12] and child options 10, 11 and 12
                            // gives 10 and 12.
                            if (parentOption.parentFieldOptionId == selectedFormField.selectedFieldItem?.id) {
                                filteredChildOptions =
                                    dependency.childOptions.filter { childOption ->
                                        parentOption.childFieldOptionId.contains(childOption.id)
                                    }
                            }
                        }
                        // When no entry matches, or the matching entry names no existing option,
                        // the child falls back to all of its options rather than showing none.
                        if(filteredChildOptions.isEmpty())
                            filteredChildOptions = allDependencyTypeChildOptions

                        val updatedField = when(field.fieldControlName) {
                            // Handle dependency condition for dropdown type field
                            FormFieldType.DROPDOWN.value -> {
                                val isContainsInChildOptions = if(field.selectedFieldItem != null) {
                                    // Check whether the selected option is included in the filtered child
                                    // options of the current dependent field
                                    // When it contains, then assign the same selected item
                                    val isContains: Boolean =
                                        filteredChildOptions.any { childOption ->
                                            childOption.id == field.selectedFieldItem?.id
                                        }

                                    isContains
                                } else {
                                    false
                                }
                                // A selection that lies outside the filtered options is still
                                // kept, and the parent's customer-portal label becomes the
                                // validation message. With no selection, or with a selection that
                                // is kept by the filter, the message is empty.
                                val hasInvalidSelection = !isContainsInChildOptions && field.selectedFieldItem != null
                                with(field) {
                                    copy(childOptions = filteredChildOptions,
                                        selectedFieldItem = selectedFieldItem,
                                        selectedDropdownItem = selectedDropdownItem,
                                        isItemsDisplayedBasedOnFieldDependency = true,
                                        isValid = hasInvalidSelection,
                                        validationMessage = if (hasInvalidSelection)
                                            dependency.parentField.labelForCustomerPortal
                                        else "")
                                }
                            }

                            // Handle dependency condition for multi select type field
                            FormFieldType.MULTISELECT.value -> {
                                // True when at least one selected item is missing from the
                                // filtered options. For example, selections 10 and 11 against
                                // filtered options 10 and 12 give true, which sets the parent's
                                // label as the message.
                                val isContainsInChildOptions : Boolean = field.selectedFieldItems.any { selectedOption ->
                                    // Any childOption's not matched with selectedOption
                                    filteredChildOptions.none { childOption ->
                                        childOption.id == selectedOption.id
                                    }
                                }

                                // Trigger the validation message display
                                val parentDependencyFieldName = if(isContainsInChildOptions)
                                    dependency.parentField.labelForCustomerPortal
                                     else ""
                                with(field) {
                                    // Rebuilds the displayed dropdown items from the current
                                    // selections and leaves the selections unchanged, even when
                                    // some of them fall outside the filter.
                                    copy(selectedDropdownItems = field.selectedFieldItems.map {
                                        DropdownItemModel(it.id, it.name) },
                                        childOptions = filteredChildOptions,
                                        selectedFieldItems = selectedFieldItems,
                                        isItemsDisplayedBasedOnFieldDependency = true,
                                        isValid = isContainsInChildOptions,
                                        validationMessage = parentDependencyFieldName)
                                }
                            }

                            else -> field.copy(childOptions = filteredChildOptions,
                                isItemsDisplayedBasedOnFieldDependency = true)
                        }
                        updatedFormFields[index] = updatedField
                    }
                }
            }
        }
        // Replaces the flow value with a read-only copy, so collectors receive the updated list.
        _formFields.value = updatedFormFields.toList()
    }

    fun isItemsDisplayedBasedOnParentField(
        selectedFormField: FormFieldModel,
    ): Boolean {
        // Returns whether the field's options came from a dependency. In that case it also stores
        // the field's fieldItems as dropdown items in dropDownItems.
        if (selectedFormField.isItemsDisplayedBasedOnFieldDependency) {
            dropDownItems = selectedFormField.fieldItems.map { DropdownItemModel(it.id, it.name) }
            return true
        }
        return false
    }
}
