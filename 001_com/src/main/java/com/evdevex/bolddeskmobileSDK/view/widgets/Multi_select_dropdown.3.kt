package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State accessors for the bottom sheet menu, the sheet's drag handle, reset and search helpers,
// and the lazy list of options.

private var MutableState<Boolean>.showBottomSheet: Boolean
    get() = value
    set(newValue) { value = newValue }

internal var MutableState<List<DropdownItemModel>>.tempSelectedOptions: List<DropdownItemModel>
    get() = value
    set(newValue) {
        value = newValue
    }

private var MutableState<String>.searchText: String
    get() = value
    set(newValue) { value = newValue }

private var MutableState<List<DropdownItemModel>>.menuOptions: List<DropdownItemModel>
    get() = value
    set(newValue) {
        value = newValue
    }

private var MutableState<Boolean>.isLoading: Boolean
    get() = value
    set(newValue) { value = newValue }

// Label of an option when the selected options are joined into one string.
private fun optionName(option: DropdownItemModel): CharSequence = option.name

private fun resetSheetOnDismiss(
    selectedOptions: List<DropdownItemModel>,
    showBottomSheet: MutableState<Boolean>,
    searchText: MutableState<String>,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
) {
    showBottomSheet.value = false
    searchText.value = ""
    // Drops uncommitted picks by restoring the temporary selection to the committed
    // selectedOptions.
    tempSelectedOptions.value = selectedOptions
}

@Composable
private fun BottomSheetDragHandleSection(
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    searchText: MutableState<String>,
) {
    CommonWidgets.BottomSheetDragHandle(
        onClick =
            remember(scope, sheetState) {
                {
                    scope.launch {
                        sheetState.hide()
                        // hide() suspends until the sheet settles, so the flag is cleared only
                        // when the sheet really ended hidden.
                        if (!sheetState.isVisible) showBottomSheet.value = false
                        searchText.value = ""
                    }
                    // Returns Unit rather than the launched Job, so the lambda fits the () -> Unit
                    // click handler.
                    Unit
                }
            }
    )
}

private fun clearTempAndNotifySelection(
    updateCallback: (List<DropdownItemModel>, Int) -> Unit,
    index: Int,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    searchText: MutableState<String>,
) {
    tempSelectedOptions.value = emptyList()
    // The list is cleared first, so the callback always receives an empty selection.
    updateCallback(tempSelectedOptions.value, index)
    searchText.value = ""
}

private fun updateSearchText(searchText: MutableState<String>, it: String) {
    searchText.value = it
}

private fun LazyListScope.addOptionItems(
    rearrangedOptions: List<DropdownItemModel>,
    isSubtitleNeeded: Boolean,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
) {
    items(rearrangedOptions) { option ->
        val optionIndex = tempSelectedOptions.value.indexOfFirst { item -> item.id == option.id }
        Column {
            // Selected options get an extra Item row above their multiselect row.
            if (option.isSelected) {
                Item(option, optionIndex, isSubtitleNeeded, tempSelectedOptions)
            }
            ItemForMultiselect(option, optionIndex, isSubtitleNeeded, tempSelectedOptions)
        }
    }
}
