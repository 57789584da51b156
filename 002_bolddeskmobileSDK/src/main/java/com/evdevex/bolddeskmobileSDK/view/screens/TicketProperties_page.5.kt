/*
 * Fills a lazy list for the ticket properties page with one leading item and then one field item
 * per form field that is both visible and visible in the customer portal. Callers must pass the
 * loaded state, because the cast throws for any other state.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.focus.FocusManager
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

// Builds the lazy list items of the ticket properties page: a leading item followed by
// one item per form field that is visible in the customer portal.
private fun buildTicketPropertiesItems(
    uiState: TicketPropertiesState,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    focusManager: FocusManager,
    lazyListScope: LazyListScope
) {
    // The leading item is added first, so it is always on top and still shows when no field is
    // visible.
    lazyListScope.item {
        ticketPropertyItem(uiState, this)
    }
    // Keeps each field together with its position in the full form field list.
    val visibleFieldsWithIndex = (uiState as TicketPropertiesState.TicketPropertiesLoadedState)
        .formFields
        .mapIndexedNotNull { index, field ->
            if (field.isVisibleInCustomerPortal == true && field.isVisible) index to field else null
        }
    // Each row gets its index in the full formFields list, not in the filtered list. For example,
    // if fields 0 and 2 are visible, the rows receive 0 and 2.
    lazyListScope.items(visibleFieldsWithIndex) { (index, field) ->
        TicketPropertyField(
            index = index,
            field = field,
            ticketPropertiesViewModel = ticketPropertiesViewModel,
            focusManager = focusManager
        )
    }
}
