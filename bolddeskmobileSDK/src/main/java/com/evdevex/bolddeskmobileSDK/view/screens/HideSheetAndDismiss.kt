package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState

// Use case: Hides the sheet and then executes the dismissal callback.
// Input: SheetState to hide, dismissal callback
// Output: Sheet animates out and screen receives dismissal notification
@OptIn(ExperimentalMaterial3Api::class)
internal suspend fun hideSheetAndDismiss(
    sheetState: SheetState,
    onDismissal: () -> Unit
) {
    // Hide the sheet with animation
    sheetState.hide()
    
    // Notify parent screen via callback
    onDismissal()
}
