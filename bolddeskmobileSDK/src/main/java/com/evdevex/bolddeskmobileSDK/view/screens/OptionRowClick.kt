package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

internal class OptionRowClick(
    /** The item being toggled. */
    private val item: DropdownItemModel,

    /** Mutable state of the temporarily selected options during selection. */
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>,

    /** List of currently applied (committed) selected options. */
    private val selectedOptions: List<DropdownItemModel>,

    /** Mutable state controlling enablement of the save button. */
    private val saveButtonEnabled: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Membership uses DropdownItemModel equality, so each click flips the row's state. Because the
     * branch is chosen from the list itself, this call only appends item when it is absent.
     */
    override fun invoke() {
        // Toggle the item in tempSelectedOptions.
        // If it's already selected, remove it; otherwise, add it.
        tempSelectedOptions.value = if (tempSelectedOptions.value.contains(item)) {
            tempSelectedOptions.value - item
        } else {
            tempSelectedOptions.value + item
        }

        // Enable the save button only if the temp selection is different from the current selection.
        saveButtonEnabled.value = !areSame(selectedOptions, tempSelectedOptions.value)
    }
}
