/*
 * Holds the state helpers behind the multi-select sheet, each writing plain MutableState objects
 * that the sheet content and option rows also read. Two helpers here close the sheet without
 * saving: resetSheetOnDismiss does so at once, and the drag handle's onDismiss first waits for the
 * hide animation. Both clear searchText and put tempSelectedOptions back to the committed list.
 * clearTempAndNotifySelection is the only helper here that reports to the caller through
 * updateCallback.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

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

internal fun resetSheetOnDismiss(
    selectedOptions: List<DropdownItemModel>,
    showBottomSheet: MutableState<Boolean>,
    searchText: MutableState<String>,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
) {
    showBottomSheet.value = false
    searchText.value = ""
    // Discards unsaved picks by restoring the committed list, so the checkboxes show the last
    // saved selection again.
    tempSelectedOptions.value = selectedOptions
}

@Composable
internal fun BottomSheetDragHandleSection(
    scope: CoroutineScope,
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    searchText: MutableState<String>,
    selectedOptions: List<DropdownItemModel>,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
) {
    CommonWidgets.BottomSheetDragHandle(
        onDismiss =
            remember(scope, sheetState, selectedOptions) {
                {
                    scope.launch {
                        // hide() suspends until the sheet's hide animation ends. The flag is
                        // cleared only if the sheet is then not visible.
                        sheetState.hide()
                        if (!sheetState.isVisible) showBottomSheet.value = false
                        searchText.value = ""
                        // Closing without saving drops the uncommitted picks, as a dismiss does.
                        tempSelectedOptions.value = selectedOptions
                    }
                    // Makes the lambda's result Unit rather than the Job returned by launch.
                    Unit
                }
            }
    )
}

internal fun clearTempAndNotifySelection(
    updateCallback: (List<DropdownItemModel>, Int) -> Unit,
    index: Int,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    searchText: MutableState<String>,
) {
    tempSelectedOptions.value = emptyList()
    // This reads the value set just above, so the callback always receives an empty list.
    updateCallback(tempSelectedOptions.value, index)
    searchText.value = ""
}

internal fun updateSearchText(searchText: MutableState<String>, text: String) {
    searchText.value = text
}

internal fun LazyListScope.addOptionItems(
    rearrangedOptions: List<DropdownItemModel>,
    isSubtitleNeeded: Boolean,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
) {
    // One checkbox row per option; OptionItemContent toggles it in the pending selection.
    val optionItem = OptionItemContent(rearrangedOptions, isSubtitleNeeded, tempSelectedOptions)
    // Adds one lazy item per option index. optionItem is built once per call and then invoked with
    // each item's scope and index.
    items(rearrangedOptions.size) { index -> optionItem(this, index) }
}
