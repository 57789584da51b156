/*
 * Closes the sheet after an option is chosen; the bottom-sheet selection handler launches it once
 * the selection callback has run.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

//Category Dropdown Sheet Close On Select Action - handles close on select
@OptIn(ExperimentalMaterial3Api::class)
internal class CategoryDropdownSheetCloseOnSelectAction(
    private val sheetState: SheetState,
    private val showBottomSheetState: MutableState<Boolean>,
    private val searchTextState: MutableState<String>
) : suspend () -> Unit {

    override suspend operator fun invoke() {
        // Suspends until the sheet is hidden, so the state below changes only after the animation.
        sheetState.hide()
        showBottomSheetState.value = false
        searchTextState.value = ""
    }
}
