package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.enums.RuleOperatorEnum
import com.evdevex.bolddeskmobileSDK.enums.RuleTypeEnum
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import kotlinx.coroutines.flow.MutableStateFlow

class TicketPropertiesViewModel(application: Application) : AndroidViewModel(application) {
    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())
    private var brandFormDependencies: BrandFormDependency? = null

    fun applyDisplayConditionInitially() {
        val updatedFormFields = _formFields.value.toMutableList()

        // Fields are checked in list order and isVisible is changed in place, so a rule that reads
        // a later field sees that field's visibility from before this pass.
        for (field in updatedFormFields) {
            val displayConditionsLinkedFields = _formFields.value.filter {
                field.parsedDisplayCondition?.rules?.any { rule -> rule.field == it.apiName } == true
            }
            showHideFieldBasedOnDisplayCondition(field, displayConditionsLinkedFields)

            if (field.fieldControlName == FormFieldType.DROPDOWN.value) {
                applyFieldDependencies(field)
            }
        }

        _formFields.value = updatedFormFields.toList()

        // Apply the dependencies of the brand field as if it were selected
        val fieldOptionId = brandFormDependencies?.fieldOptionId ?: 0
        val brandName = brandFormDependencies?.brandName ?: ""
        val selectedDropdownItem = DropdownItemModel(
            brandFormDependencies?.brandId ?: 0,
            brandFormDependencies?.brandName ?: "",
        )
        val selectedFieldItem = FieldItem(
            optionId = fieldOptionId,
            value = brandName
        )
        // This brand field is never added to _formFields; it only drives applyFieldDependencies.
        // Without brandFormDependencies, its ids are 0 and its name is empty.
        val selectedBrand = FormFieldModel(
            loopupValue = "Brand",
            searchable = true,
            isEditable = false,
            sequence = 1,
            apiName = "brandId",
            labelVisible = true,
            fieldControlName = "dropdown",
            selectedField = (brandFormDependencies?.brandId ?: 0).toString(),
            isVisible = true,
            selectedDropdownItem = selectedDropdownItem,
            selectedFieldItem = selectedFieldItem,
            isFieldSelected = true
        )
        applyFieldDependencies(selectedBrand)
    }

    fun applyFieldDisplayConditionAndDependencyOnSelectedField(selectedFormField: FormFieldModel) {
        for (field in _formFields.value) {
            field.parsedDisplayCondition?.rules?.let { rules ->
                if (rules.isNotEmpty() && rules.any { it.field == selectedFormField.apiName }) {
                    val displayConditionLinkedFields = _formFields.value.filter { rule -> field.parsedDisplayCondition?.rules?.any { it.field == rule.apiName } == true }
                    showHideFieldBasedOnDisplayCondition(field, displayConditionLinkedFields)
                }
            }
        }

        if (selectedFormField.fieldControlName == FormFieldType.DROPDOWN.value) {
            applyFieldDependencies(selectedFormField)
        }
    }

    fun showHideFieldBasedOnDisplayCondition(
        field: FormFieldModel,
        displayConditionsLinkedFields: List<FormFieldModel>
    ) {
        // A field is visible only when every linked field passes its rule; with no linked fields,
        // all() yields true and the field stays visible.
        field.isVisible = displayConditionsLinkedFields.all { displayConditionsLinkedField ->
            val rule = field.parsedDisplayCondition?.rules?.find { it.field == displayConditionsLinkedField.apiName }
            if (rule == null) {
                true
            } else {
                when (rule.type) {
                    RuleTypeEnum.LONG.value -> {
                        // A hidden linked field fails the rule for any operator, so hiding carries
                        // down a chain of conditions.
                        if (displayConditionsLinkedField.isVisible) {
                            when (rule.operator) {
                                RuleOperatorEnum.OperatorIn.value -> rule.value.contains(displayConditionsLinkedField.selectedFieldItem?.id.toString())
                                RuleOperatorEnum.OperatorNotIn.value -> !rule.value.contains(displayConditionsLinkedField.selectedFieldItem?.id.toString())
                                else -> false
                            }
                        } else {
                            false
                        }
                    }

                    RuleTypeEnum.LIST_OF_LONG.value -> {
                        // With no selections the rule fails even for OperatorNotIn.
                        if (displayConditionsLinkedField.isVisible && displayConditionsLinkedField.selectedFieldItems.isNotEmpty()) {
                            // A set makes the lookups cheap and merges duplicate ids.
                            val selectedIds = displayConditionsLinkedField.selectedFieldItems.map { it.id.toString() }.toSet()
                            when (rule.operator) {
                                RuleOperatorEnum.OperatorIn.value -> rule.value.any { selectedIds.contains(it) }
                                RuleOperatorEnum.OperatorNotIn.value -> rule.value.none { selectedIds.contains(it) }
                                else -> false
                            }
                        } else {
                            false
                        }
                    }

                    else -> {
                        // An empty value list counts as false; the rule also needs the linked
                        // field visible and userCanEdit exactly true, so null fails.
                        val ruleValue = rule.value.firstOrNull()?.equals("true", ignoreCase = true) ?: false
                        ruleValue == displayConditionsLinkedField.isChecked &&
                                displayConditionsLinkedField.isVisible && displayConditionsLinkedField.userCanEdit == true
                    }
                }
            }
        }
    }

}
