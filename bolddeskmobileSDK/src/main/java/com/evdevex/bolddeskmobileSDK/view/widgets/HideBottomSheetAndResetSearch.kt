/*
 * Closes the sheet and empties the search text, leaving all selection state untouched.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

// Hide the bottom sheet and clear the search text.
internal suspend fun hideBottomSheetAndResetSearch(
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>,
    searchText: MutableState<String>
) {
        // This suspends until hiding ends, so the flag flips only after the sheet is gone.
        sheetState.hide()
        showBottomSheet.value = false
        searchText.value = ""
}
