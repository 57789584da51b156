/*
 * Commits the working selection: waits for the sheet to finish hiding, marks it closed, hands
 * tempSelectedOptions and index to updateCallback, then clears the search text.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

//  Apply selection and close the sheet.
internal suspend fun applySelectionAndClose(
    sheetState: SheetState,
    updateCallback: (List<DropdownItemModel>,Int) -> Unit,
    index: Int,
    showBottomSheet: MutableState<Boolean>,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    searchText: MutableState<String>
) {
    sheetState.hide()
    showBottomSheet.value = false
    // The index is forwarded unchanged, and nothing here reads it.
    updateCallback(tempSelectedOptions.value,index)
    searchText.value = ""
}
