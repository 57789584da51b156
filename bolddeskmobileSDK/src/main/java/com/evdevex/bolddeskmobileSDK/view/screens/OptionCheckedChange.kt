package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

internal class OptionCheckedChange(
    /** The item being toggled. */
    private val item: DropdownItemModel,

    /** Mutable state of the temporarily selected options during selection. */
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>,

    /** List of currently applied (committed) selected options. */
    private val selectedOptions: List<DropdownItemModel>,

    /** Mutable state controlling enablement of the save button. */
    private val saveButtonEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Both branches build a new list rather than mutating the old one, so the state write is
     * observed. Removal drops only the first entry equal to item, and adding appends without
     * checking.
     */
    override fun invoke(isChecked: Boolean) {
        // Update temp selection list based on checked state
        tempSelectedOptions.value = if (isChecked) {
            tempSelectedOptions.value + item
        } else {
            tempSelectedOptions.value - item
        }

        // Compare current temp selections with applied selections to toggle button
        saveButtonEnabled.value = !areSame(selectedOptions, tempSelectedOptions.value)

    }
}
