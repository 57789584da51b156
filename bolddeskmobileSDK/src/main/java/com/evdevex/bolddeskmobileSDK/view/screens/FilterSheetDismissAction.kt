@file:OptIn(ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal class FilterSheetDismissAction(
    /** The sheet state used to hide the bottom sheet. */
    private val sheetState: SheetState,

    /** Callback invoked after the sheet has been hidden */
    private val onDismiss: () -> Unit,

    /** Mutable state for the search query */
    private val searchText: MutableState<String>,
) {
    /**
     * hide() suspends until the animation finishes. If the coroutine is cancelled first, onDismiss
     * and the search reset are skipped.
     */
    suspend operator fun invoke() {
        // Hide the bottom sheet with animation.
        sheetState.hide()

        // Trigger callback once hidden.
        onDismiss()

        // Reset the search input to empty state.
        searchText.value = ""
    }
}
