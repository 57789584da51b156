/*
 * Dismisses the attachment bottom sheet in a fixed order: hide the sheet, clear the local
 * visibility flag, then call onDismiss.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.evdevex.bolddeskmobileSDK.view.widgets.attachment

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

internal suspend inline fun hideAttachmentBottomSheet(
    sheetState: SheetState,
    crossinline onDismiss: () -> Unit,
    localShowBottomSheet: MutableState<Boolean>
) {
    // Suspends until the sheet is hidden; if this is cancelled, the flag and callback are skipped.
    sheetState.hide()
    localShowBottomSheet.value = false
    onDismiss()
}
