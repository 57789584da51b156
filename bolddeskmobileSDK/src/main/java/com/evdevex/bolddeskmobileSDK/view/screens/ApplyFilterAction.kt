@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

internal class ApplyFilterAction(

    /** The sheet state used to hide the bottom sheet. */
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
    private val updateCallback: (List<DropdownItemModel>) -> Unit,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>,

    /** Mutable state for the search query */
    private val searchText: MutableState<String>,

) {
    /**
     * The sheet is hidden and onDismiss runs before the caller receives the selection. If the
     * coroutine is cancelled during hide, the update and reset never run.
     */
    suspend operator fun invoke() {
        // Hide the bottom sheet with animation.
        sheetState.hide()

        // Trigger callback once hidden.
        onDismiss()

        updateCallback(tempSelectedOptions.value)

        // Reset the search input to empty state.
        searchText.value = ""
    }
}
