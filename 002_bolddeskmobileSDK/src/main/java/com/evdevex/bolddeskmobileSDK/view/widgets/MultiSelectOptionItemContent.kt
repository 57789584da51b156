/*
 * Composes the row for one option of a lazy list by index, wiring both of its handlers to toggle
 * that option in a selection state owned by the caller and shared by all rows. Each toggle assigns
 * a new list rather than mutating the old one, so composables that read the state recompose.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

class `Multi_select_dropdownKt$MultiSelectBottomSheetMenuWidget$lambda$54$lambda$53$lambda$47$lambda$46$lambda$45$$inlined$items$default$4`(
    private val items: List<DropdownItemModel>,
    private val isSubtitleNeeded: Boolean,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val option = items[index]
        // Both handlers are remembered per option
        val onSelectOption: (Boolean) -> Unit = remember(option) {
            { _: Boolean ->
                if (tempSelectedOptions.value.contains(option)) {
                    // minus drops the first equal element and plus appends, so with [A,B]
                    // selected, A gives [B] and C gives [A,B,C].
                    tempSelectedOptions.value = tempSelectedOptions.value.minus(option)
                } else {
                    tempSelectedOptions.value = tempSelectedOptions.value.plus(option)
                }
            }
        }
        val onClick: () -> Unit = remember(option) {
            {
                if (tempSelectedOptions.value.contains(option)) {
                    tempSelectedOptions.value = tempSelectedOptions.value.minus(option)
                } else {
                    tempSelectedOptions.value = tempSelectedOptions.value.plus(option)
                }
            }
        }
        MultiSelectOptionRow(
            option,
            tempSelectedOptions.value,
            onSelectOption,
            onClick,
            isSubtitleNeeded
        )
    }
}
