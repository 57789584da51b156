package com.evdevex.bolddeskmobileSDK.view.screens.tablet_view

import androidx.compose.runtime.MutableState

import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel

/**
 * Dismisses the dialog and updates the selected options.
 * @param onDismiss Callback to be invoked when the dialog is dismissed.
 * @param updateCallback Callback to be invoked with the updated selected options.
 * @param tempSelectedOptions The state holding the temporarily selected options.
 */
fun dismissAndUpdate(
    onDismiss: () -> Unit,
    updateCallback: (List<DropdownItemModel>) -> Unit,
    tempSelectedOptions: MutableState<List<DropdownItemModel>>
) {
    // Calls the onDismiss callback to dismiss the dialog.
    onDismiss()
    // Invokes the update callback with the latest selected options.
    updateCallback(tempSelectedOptions.value)
}
