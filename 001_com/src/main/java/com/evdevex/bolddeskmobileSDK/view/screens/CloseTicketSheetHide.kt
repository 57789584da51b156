package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideCloseTicketSheet(
    sheetState: SheetState,
    showCloseTicketDialog: MutableState<Boolean>
) {
    // The flag is cleared only after hide() returns; cancellation skips it.
    sheetState.hide()
    showCloseTicketDialog.value = false
}
