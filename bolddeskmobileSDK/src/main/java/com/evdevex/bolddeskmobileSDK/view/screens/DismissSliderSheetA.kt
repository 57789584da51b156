package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun dismissSliderSheetA(
    sheetState: SheetState?,
    onDismissal: () -> Unit
) {
    // Use case: Hide modal bottom sheet, then notify dismissal.
    sheetState?.hide()
    // A null sheetState skips hiding, but the callback always runs.
    onDismissal()
}
