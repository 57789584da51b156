/*
 * Hides the close-ticket sheet and only afterwards clears its visibility flag, since
 * SheetState.hide suspends until the hide animation finishes.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideCloseTicketSheet(
    sheetState: SheetState,
    showCloseTicketDialog: MutableState<Boolean>
) {
    sheetState.hide()
    showCloseTicketDialog.value = false
}
