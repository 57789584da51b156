/*
 * Closes the category bottom sheet by waiting for the hide animation, then clearing the visibility
 * flag and the search text.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

//Category Dropdown Sheet Close Action - closes bottom sheet and sets state
@OptIn(ExperimentalMaterial3Api::class)
internal class CategoryDropdownSheetCloseAction(
    private val sheetState: SheetState,
    private val showBottomSheetState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>
) : suspend () -> Unit {

    override suspend operator fun invoke() {
        // hide suspends until the sheet is hidden, so the flag is cleared only afterwards.
        sheetState.hide()
        showBottomSheetState.value = false
        searchTextState.value = ""
    }
}
