package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.models.DropdownItemModel
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

@Composable
fun GetCommonBoxLayout(context: Context, ticket: TicketListModel, isMobile: Boolean, navController: NavHostController, isMyOrganizationTicket : Boolean) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = if (isMobile) 12.dp else 20.dp, vertical = 0.dp)
            .clickable {
                // Route segments are positional: ticket id, false, isMyOrganizationTicket, false.
                // Their order must match the pattern registered for the ticket_details
                // destination.
                navController.navigate("ticket_details/${ticket.ticketId}/false/${isMyOrganizationTicket}/false")
            }
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(12.dp),
                ambientColor = BoldDeskTheme.colors.textSemiBoldColor.copy(
                    alpha = 0.06f
                ),
                spotColor = BoldDeskTheme.colors.textSemiBoldColor.copy(alpha = 0.4f)
            ),
        shape = RoundedCornerShape(12.dp),
        border = BorderStroke(1.dp, BoldDeskTheme.colors.dividerColor),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.8.dp
        ),
        colors = CardDefaults.cardColors(
            containerColor = BoldDeskTheme.colors.cardPrimaryColor,
        ),
    ) { GetCommonBoxLayoutCardContent(ticket, isMobile, context, this) }
}


@Composable
fun TicketsViewFilterSheetWidget(
    selectedOption: DropdownItemModel,
    updateCallback: (selectedOption: DropdownItemModel) -> Unit,
    viewList: List<DropdownItemModel>
) {
    // Remembered so the sheet's open or closed flag survives recomposition. It starts closed.
    val showBottomSheet = remember { mutableStateOf(false) }
    // The sheet opens straight to full height, with no half-expanded stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // This is a plain copy of the parameter, not state, so it is reset on every recomposition. The
    // shown label only changes when the caller passes a new selectedOption.
    var currentSelectedOption = selectedOption

    SelectedViewWidget(onClick = { showBottomSheet.value = true }, currentSelectedOption)

    // The sheet is in composition only while the flag is true. Dismissing clears the flag and
    // removes it.
    if (showBottomSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showBottomSheet.value = false },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(14.dp),
            containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
            dragHandle = { TicketsFilterSheetDragHandle(scope, sheetState, showBottomSheet) },
        ) {
            // Gets the same scope, sheet state and flag as the drag handle, so both act on this
            // one sheet.
            TicketsFilterSheetContent(
                viewList,
                currentSelectedOption,
                updateCallback,
                scope,
                sheetState,
                showBottomSheet,
                this
            )
        }
    }
}
