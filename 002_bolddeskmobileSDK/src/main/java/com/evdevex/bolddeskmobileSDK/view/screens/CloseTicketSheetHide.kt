/*
 * Closes the sheet, then clears the dialog flag; hide suspends until the sheet is hidden, so the
 * flag drops only afterwards.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend fun hideCloseTicketSheet(
    sheetState: SheetState,
    showCloseTicketDialog: MutableState<Boolean>
) {
    sheetState.hide()
    showCloseTicketDialog.value = false
}
