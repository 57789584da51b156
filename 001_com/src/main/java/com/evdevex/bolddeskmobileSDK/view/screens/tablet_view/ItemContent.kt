package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectOptionRow

/**
 * A class whose composable invoke represents the content of each item in a list.
 * @param items The list of items to be displayed.
 * @param selectedOptions The list of selected options for the multi-select component.
 * @param tempSelectedOptions The state holding the temporarily selected options.
 * @param saveButtonEnabled The state that indicates whether the save button is enabled.
 */
class ItemContent(
    private val items: List<Any?>,
    private val selectedOptions: List<DropdownItemModel>,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    private val saveButtonEnabled: MutableState<Boolean>
) {

    /**
     * Every entry of items must be a non-null DropdownItemModel, or the cast throws. The save flag
     * is recomputed against selectedOptions after each change.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Retrieves the item at the specified index from the list.
        val item = items[index] as DropdownItemModel
        // Displays a row representing a multi-select option.
        MultiSelectOptionRow(
            item = item,
            tempSelectedOptions = tempSelectedOptions.value,
            onCheckedChange = { isChecked ->
                // Updates the temporarily selected options based on the checkbox state.
                tempSelectedOptions.value = if (isChecked) {
                    // A new list is assigned rather than mutated so the state change is observed;
                    // plus appends even if item is already present.
                    tempSelectedOptions.value + item
                } else {
                    // minus drops only the first element equal to item.
                    tempSelectedOptions.value - item
                }
                // Enables the save button if there are changes in the selected options.
                saveButtonEnabled.value = !areSame(selectedOptions, tempSelectedOptions)
            },
            onClick = {
                // Toggles the selection state when the item is clicked.
                tempSelectedOptions.value = if (tempSelectedOptions.value.contains(item)) {
                    // Membership decides the direction, so each click flips the item's selection.
                    tempSelectedOptions.value - item
                } else {
                    tempSelectedOptions.value + item
                }
                // Enables the save button if there are changes in the selected options.
                saveButtonEnabled.value = !areSame(selectedOptions, tempSelectedOptions)
            }
        )
    }
}
