/*
 * Runs when the sheet itself asks to close and takes the same steps as the other sheet close
 * actions: it awaits hide, then clears the visibility flag and the search text.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

//Category Dropdown Sheet Close From Sheet Action - handles close from sheet
@OptIn(ExperimentalMaterial3Api::class)
internal class CategoryDropdownSheetCloseFromSheetAction(
    private val sheetState: SheetState,
    private val showBottomSheetState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>
) : suspend () -> Unit {

    override suspend operator fun invoke() {
        sheetState.hide()
        showBottomSheetState.value = false
        searchTextState.value = ""
    }
}
