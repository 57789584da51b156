/*
 * Cancels the filter sheet by hiding it, calling the dismiss callback, putting the applied
 * selection back over any temporary choices and clearing the search text; no update callback is
 * called.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

internal class ResetFilterAction(
    private val sheetState: SheetState,
    private val onDismiss: () -> Unit,
    private val selectedOptions: List<DropdownItemModel>,
    private val tempSelectedOptions: MutableState<List<DropdownItemModel>>,
    private val searchText: MutableState<String>,
) {
    suspend operator fun invoke() {
        // hide() suspends until the sheet animation ends; if the coroutine is cancelled there, the
        // remaining steps do not run.
        sheetState.hide()
        onDismiss()
        // Discard temporary changes by restoring the applied selection.
        tempSelectedOptions.value = selectedOptions
        searchText.value = ""
    }
}
