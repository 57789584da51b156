package com.evdevex.bolddeskmobileSDK.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.enums.FormFieldType
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel
import com.evdevex.bolddeskmobileSDK.models.FieldItem
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import kotlinx.coroutines.flow.MutableStateFlow

class CreateTicketViewModel(application: Application) : AndroidViewModel(application) {

    private val _formFields = MutableStateFlow<List<FormFieldModel>>(emptyList())

    /**
     * Defines relationships between parent and child form fields.
     * Used to implement cascading dropdowns and field interactions.
     */
    private var fieldDependencies: List<FieldDependencyModel> = emptyList()

    /**
     * Brand-specific field dependencies.
     * Supplies the brand id, name and option id used for the brand field.
     */
    private var brandFormDependencies: BrandFormDependency? = null


    /**
     * Sets default values for form fields and applies associated dependencies.
     *
     * This function pre index the form fields that have default values,
     * updates them with the appropriate `DropdownItemModel`, and applies any linked dependencies.
     *
     * If no form fields have default values, the function exits early to avoid unnecessary processing otherwise calls applyFieldDependencies
     *
     * @see _formFields
     * @see DropdownItemModel
     *
     */
    suspend fun setDefaultValuesInFormFields() {
        // If no form fields have default values, exit early
        val formFieldWithDefaultValues =
            _formFields.value.toMutableList().filter { it.fieldControlName == FormFieldType.DROPDOWN.value && !it.defaultValue.isNullOrEmpty() }
        // Only dropdowns with a non-empty default are considered.
        if (formFieldWithDefaultValues.isEmpty()) return



        // --- 1. Build relevant DAG for fields that actually have defaults ---
        val targetNames = formFieldWithDefaultValues.mapNotNull { it.apiName }.toSet()

        val adj = mutableMapOf<String, MutableList<String>>()      // Edges: parent -> [children...]
        fieldDependencies.forEach { dep ->
            val p = dep.parentField.apiName
            val c = dep.childField.apiName
            adj.getOrPut(p) { mutableListOf() }.add(c)
        }

        // --- 2. Quick lookup of field by name ---
        val nameToField = _formFields.value.associateBy { it.apiName }

        // --- 3. DFS traversal to collect only those reachable & relevant (post-order gives correct order) ---
        val visited = mutableSetOf<String>()
        // This holds the names on the current DFS path. Meeting one of them again means a back
        // edge, so there is a cycle.
        val temp = mutableSetOf<String>()          // for cycle detection
        val postOrder = mutableListOf<FormFieldModel>()
        var hasCycle = false

        // Depth-first visit; a node met again while still on the current path marks a cycle
        fun visitNode(name: String) {
            // Once a cycle is found, every remaining visit stops. Visited names are skipped, so a
            // child shared by several parents, or listed twice, is emitted once.
            if (hasCycle || name in visited) return
            if (name in temp) {
                hasCycle = true
                return
            }
            temp.add(name)
            adj[name]?.forEach { child -> visitNode(child) }
            temp.remove(name)
            visited.add(name)
            // Fields without defaults are walked but not emitted. A chain A -> X -> B still yields
            // A before B even though X is skipped.
            if (name in targetNames) {
                nameToField[name]?.let { postOrder.add(it) }
            }
        }

        // Only start DFS from nodes we care about (default-value nodes)
        for (startName in targetNames) {
            visitNode(startName)
        }

        // With a cycle the order is undefined, so defaults are applied in the filtered list order
        // instead.
        val orderedFields: List<FormFieldModel> =
            if (hasCycle) {
                // DAG contract violated — fall back to original list order
                formFieldWithDefaultValues // safe fallback
            } else {
                // Post-order emits a child before its parent, so reversing it puts parents first.
                // For edges A -> B with both defaulted, postOrder is [B, A] and the defaults are
                // applied A then B. Each parent's dependencies therefore run before its child's
                // default is looked up.
                postOrder.reversed()
            }

        // Apply each default value in dependency order
        orderedFields.forEach { item ->
            val index = _formFields.value.indexOfFirst { it.apiName == item.apiName }
            if (index == -1) return@forEach // Field not found , continue

            // Fetch all available items for the dropdown field
            val items = getAllFieldItems(index)

            // Find the item that matches the default value ID
            val selected = items.find { it.id.toString() == item.defaultValue  }

            // Update UI with the selected item initially
            val currentList = _formFields.value.toMutableList()
            // If no item id matches the default, both selectedItem and fieldItems become null.
            currentList[index] = currentList[index].copy(
                selectedItem = selected, // single updated model
                fieldItems = selected?.let { FieldItem(id = it.id, value = it.name) }
            )
            // The new list is published first so that applyFieldDependencies sees this selection.
            // It also receives the updated element rather than the stale item.
            _formFields.value = currentList
            applyFieldDependencies(_formFields.value[index])

        }


    }

    /**
     * Applies display conditions to form fields based on their dependencies on other fields.
     *
     * This function iterates through the form fields and checks if each field has a display condition.
     * If a field has a display condition, it identifies linked fields that match the field's display condition
     * dependencies and applies the show/hide logic based on those linked fields.
     * Additionally, if the field is a dropdown and has a default value, its dependencies are applied
     * through `applyFieldDependencies`. Finally the dependencies of the brand field are applied.
     *
     * @see FormFieldModel
     * @see FormFieldType.DROPDOWN for checking dropdown fields.
     */
    fun applyDisplayConditionInitially() {
        // Iterate over fields with displayCondition and apply logic
        val currentList = _formFields.value.toMutableList()

        currentList.forEach { field ->
            val displayConditionsLinkedFields = _formFields.value.filter {
                // A field with no parsed condition or no rules gets an empty linked list.
                field.parsedDisplayCondition?.rules?.any { rule -> rule.field == it.apiName } == true
            }
            showHideFieldBasedOnDisplayCondition(field, displayConditionsLinkedFields)

            // Field with defaultValue need to pre index
            if (field.fieldControlName == FormFieldType.DROPDOWN.value && !field.defaultValue.isNullOrEmpty()) {
                applyFieldDependencies(field)
            }
        }

        _formFields.value = currentList.toList()


        val brandFieldModel = DropdownItemModel(
            id = brandFormDependencies?.brandId ?: 0,
            name = brandFormDependencies?.brandName ?: ""
        )

        // In the chat SDK flow the option id comes from the chat offline settings, and chat data
        // is asserted non-null. Any missing id falls back to 0.
        val brandOptionId = if (BoldDeskSupportSDK.isFromChatSDK())
            BoldDeskSupportSDK.getChatData()!!.offlineSettings?.brandOptionId ?: 0
        else brandFormDependencies?.fieldOptionId ?: 0

        // Fake a FieldItem for one selected item
        val brandfieldItem = FieldItem(
            id = brandOptionId,
            value = brandFormDependencies?.brandName ?: ""
        )

        // This brand model is built only to drive dependencies and is never added to _formFields.
        // A brandId of 5 gives defaultValue "5".
        val brandItem = FormFieldModel(
            "Brand", null, true, false, 1L, "brandId", true,
            fieldControlName = "dropdown",
            defaultValue = (brandFormDependencies?.brandId ?: 0).toString(),
            isDefaultValue = true,
            selectedItem = brandFieldModel,
            fieldItems = brandfieldItem,
            fieldItemPosition = true,
        )
        applyFieldDependencies(brandItem)
    }


}
