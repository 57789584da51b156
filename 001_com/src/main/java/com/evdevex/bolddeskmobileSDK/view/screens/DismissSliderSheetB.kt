package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.SheetState

internal suspend fun dismissSliderSheetB(
    sheetState: SheetState?,
    onDismissal: () -> Unit
) {
    // Use case: Hide modal bottom sheet, then notify dismissal.
    sheetState?.hide()
    // A null sheetState skips hiding, but the callback always runs.
    onDismissal()
}
