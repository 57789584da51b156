package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.focus.FocusManager
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

// Adds the lazy list items for the form fields that are visible in the customer portal.
private fun addTicketPropertyItems(
    uiState: TicketPropertiesState,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    focusManager: FocusManager,
    lazyListScope: LazyListScope
) {
    // The header item goes in first and takes the whole state. The cast below then requires a
    // loaded state and throws ClassCastException for any other.
    lazyListScope.item(content = {
        ticketPropertyItem(
            itemState = uiState
        )
    })
    // Pairs each shown field with its position in the full form field list.
    val items = (uiState as TicketPropertiesState.TicketPropertiesLoadedState).formFields
        .mapIndexedNotNull { index, item ->
            if (item.isVisibleInCustomerPortal == true && item.isVisible)
                // Comparing with true makes a null flag hide the field, like false. The index
                // stays the field's original position, so if fields 0–1 are hidden, field 2 keeps
                // index 2.
                index to item
            else
                null
        }
    // If no fields are shown, only the header item appears.
    lazyListScope.items(items) { item ->
        ticketPropertyItem(
            currentField = item.second,
            focusManager = focusManager,
            viewModel = ticketPropertiesViewModel,
        )
    }
}
