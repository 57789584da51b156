/*
 * Private helpers and composables for the ticket details screen that turn dialog and sheet results
 * into view-model calls. Each handler first clears the MutableState flag that shows its dialog,
 * sheet or page, then launches any suspend work on the caller's coroutine scope. The drag handle
 * and the close-ticket content both end by clearing the same showCloseTicketDialog flag. Callbacks
 * are wrapped in remember keyed on the scope and view model, so a new lambda is built only when
 * those change.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketMessageListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Hides the close-ticket dialog and closes the ticket when the user confirmed it.
internal fun updateDialog(
    scope: kotlinx.coroutines.CoroutineScope,
    showCloseTicketDialog: MutableState<Boolean>,
    ticketViewModel: TicketDetailsViewModel,
    updateTicket: Boolean
) {
    ticketDetailsPageSetShowCloseTicketDialog(showCloseTicketDialog, false)
    if (updateTicket) {
        // closeTicket runs inside a launched coroutine, so the dialog flag is already false before
        // the close finishes.
        scope.launch {
            ticketViewModel.closeTicket()
        }
    }

}

/**
 * Always hides the reply dialog, but only when refreshPage is true does it reset the refreshing
 * flag and reload the message list from the start.
 */
internal fun handleReplyDialogResult(showReplyDialog: MutableState<Boolean>, ticketMessageModel:  TicketMessageListViewModel, refreshPage: Boolean) {
    showReplyDialog.value = false
    if (refreshPage) {
        ticketMessageModel.isRefreshing.value = false
        ticketMessageModel.loadInitialData()
    }
}

/**
 * Hides the edit subject page at once, then saves the new subject in a coroutine on scope.
 */
internal fun handleSubjectEdited(
    scope: kotlinx.coroutines.CoroutineScope,
    showEditSubjectPage: MutableState<Boolean>,
    ticketViewModel: TicketDetailsViewModel,
    subject: String
) {
    ticketDetailsPageSetShowEditSubjectPage(showEditSubjectPage, false)
    scope.launch {
        editSubject(ticketViewModel, subject)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TicketDetailsSheetDragHandle(
    scope: kotlinx.coroutines.CoroutineScope,
    sheetState: SheetState,
    showCloseTicketDialog: MutableState<Boolean>
) {
    // SheetState.hide is a suspend call that animates the sheet away, which is why the tap handler
    // launches a coroutine.
    CommonWidgets.CustomDialogSheetDragHandle(
        onClick = remember(scope, sheetState) {
            {
                scope.launch {
                    // Hide the sheet first, then drop the dialog state
                    sheetState.hide()
                    ticketDetailsPageSetShowCloseTicketDialog(showCloseTicketDialog, false)
                }
            }
        },
        Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 14.dp)
    )
}

@Composable
internal fun ColumnScope.TicketDetailsSheetContent(
    scope: kotlinx.coroutines.CoroutineScope,
    ticketViewModel: TicketDetailsViewModel,
    showCloseTicketDialog: MutableState<Boolean>
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The content's Boolean result goes to updateDialog: false only hides the dialog, while
        // true also closes the ticket.
        CloseTicketBodyContent(
            updateCallback = remember(scope, ticketViewModel) {
                { updateTicket ->
                    updateDialog(scope, showCloseTicketDialog, ticketViewModel, updateTicket)
                }
            }
        )
    }
}
