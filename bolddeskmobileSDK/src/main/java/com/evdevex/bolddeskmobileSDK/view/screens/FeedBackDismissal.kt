package com.evdevex.bolddeskmobileSDK.view.screens

// Use case: Handles feedback flow dismissal by calling the dismissal callback.
// Input: Dismissal callback function to notify parent screen
// Output: Parent screen is notified
internal suspend fun feedBackDismissal(
    onDismissal: () -> Unit
) {
    // Nothing is awaited or hidden first; the callback runs at once.
    onDismissal()
}
