/*
 * Cancels edits: hides the sheet, marks it closed, resets tempSelectedOptions to selectedOptions
 * and clears the search, with no callback.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

//  Revert selection and close the sheet.
internal suspend fun revertSelectionAndClose(
    sheetState: SheetState,
    selectedOptions: List<DropdownItemModel>,
    showBottomSheet: MutableState<Boolean>,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    searchText: MutableState<String>
) {
    sheetState.hide()
    showBottomSheet.value = false
    // Any toggles made while the sheet was open are dropped here.
    tempSelectedOptions.value = selectedOptions
    searchText.value = ""
}
