package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.view.widgets.MultiSelectOptionRow

/**
 * Renders the row at one index; index must lie within items.
 */
class FilterOptionItemContent(
    /** List of available filter options to display. */
    private val items: List<DropdownItemModel>,

    /** List of all options currently applied (committed). */
    private val selectedOptions: List<DropdownItemModel>,

    /** Mutable state of options selected temporarily during interaction. */
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>,

    /** Mutable state used to control enabled state of the save button. */
    private val saveButtonEnabled: MutableState<Boolean>,
) {
    // Content Composable
    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {

        val model = items[index]
        // Reading the state during composition makes this row recompose whenever the temporary
        // selection changes. The whole list is passed on.
        val tempSelection = tempSelectedOptions.value
        // Keyed on model and selectedOptions, so callbacks are rebuilt when either changes. The
        // MutableState holders are read at call time, so their latest values apply.
        val onCheckedChange = remember(model, selectedOptions) {
            OptionCheckedChange(
                item = model,
                tempSelectedOptions = tempSelectedOptions,
                selectedOptions = selectedOptions,
                saveButtonEnabled = saveButtonEnabled
            )
        }
        val onClick = remember(model, selectedOptions) {
            OptionRowClick(
                item = model,
                tempSelectedOptions = tempSelectedOptions,
                selectedOptions = selectedOptions,
                saveButtonEnabled = saveButtonEnabled
            )
        }
        // Render the checkbox-labeled option row
        MultiSelectOptionRow(
            option = model,
            tempSelectedOptions = tempSelection,
            onOptionCheckedChange = onCheckedChange,
            onOptionClick = onClick
        )
    }
}
