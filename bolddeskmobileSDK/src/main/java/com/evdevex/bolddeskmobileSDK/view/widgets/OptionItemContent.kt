/*
 * Draws one row of a multi-select list inside a lazy list. It takes the option at the given index
 * and hands it to MultiSelectOptionRow with two callbacks. The pending selection lives in a
 * MutableState that every row shares. Both callbacks replace that state's list with a new one,
 * which makes every row reading it recompose.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

class OptionItemContent(
    private val items: List<DropdownItemModel>,
    private val isSubtitleNeeded: Boolean,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the bounds of items throws, so callers must pass lazy-list indices over
        // this same list.
        val option = items[index]
        val selectedOptions = tempSelectedOptions.value
        // Checkbox change: add or remove this option from the pending selection
        val toggle: (Boolean) -> Unit = remember(option) {
            { checked ->
                tempSelectedOptions.value = if (checked) {
                    // Plus appends even when the option is already in the list, and minus removes
                    // only its first match. Two checked=true calls therefore leave a duplicate
                    // that a single uncheck does not fully clear.
                    tempSelectedOptions.value + option
                } else {
                    tempSelectedOptions.value - option
                }
            }
        }
        // Row tap: flip this option's membership in the pending selection
        val select: () -> Unit = remember(option) {
            {
                // Membership uses DropdownItemModel equality. A second tap undoes the first tap.
                tempSelectedOptions.value = if (option in tempSelectedOptions.value) {
                    tempSelectedOptions.value - option
                } else {
                    tempSelectedOptions.value + option
                }
            }
        }
        MultiSelectOptionRow(
            option,
            selectedOptions,
            toggle,
            select,
            isSubtitleNeeded
        )
    }
}
