package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.models.TicketListScreenState
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketListViewModel

// Lazy list body of the ticket list screen: sticky view header, ticket items and loading indicator.
internal fun LazyListScope.ticketListPageContent(
    viewList: List<TicketViewModel>,
    ticketItems: List<TicketListModel>,
    isMobile: Boolean,
    viewModel: TicketListViewModel,
    screenStateValues: TicketListScreenState,
    isLoadMore: MutableState<Boolean>,
    context: Context,
    navController: NavHostController,
    screenState: TicketListScreenState
) {
    // The view selector appears only when there are at least two views to pick from.
    if(viewList.size > 1){
        stickyHeader {
            ViewListSpinner(isMobile,viewModel,viewList)
        }
    }
    if (ticketItems.isNotEmpty()) {
        items(ticketItems.size) { index ->
            val ticket = ticketItems[index]
            val isLastItem = index == ticketItems.size - 1
            // Trigger pagination
            if ((index >= ticketItems.size - 1) && !screenStateValues.endReached && !screenStateValues.isLoading && isLoadMore.value) {
                // Composing the last item is what requests the next page. Recomposition can run
                // this again, so the endReached, isLoading and isLoadMore checks keep one page
                // from being requested several times.
                viewModel.loadTicketItems()
            }
            // The first item gets only 1dp top padding when the sticky view header sits above it,
            // and 12dp otherwise. Only the last item gets bottom padding.
            Box(
                modifier = Modifier.padding(
                    top = if (index == 0) (if (viewList.size > 1) 1.dp else 12.dp) else 12.dp,
                    bottom = if (isLastItem) 12.dp else 0.dp
                ),
                contentAlignment = Alignment.TopStart

            ) {
                GetCommonBoxLayout(
                    context,
                    ticket,
                    isMobile = isMobile,
                    navController = navController,
                    isMyOrganizationTicket = viewModel.selectedViewItem.id==3
                )

            }
        }
    } else { 
          // An empty ticket list shows one NoResultFound row, even while a load is in progress.
          item{
              NoResultFound()
              }
    }
    // The indicator is its own trailing item, so it always renders below the tickets or the
    // empty-state row.
    item {
        if (screenState.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(if (isMobile) 8.dp else 16.dp),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = BoldDeskTheme.colors.accentColor)
            }
        }
    }

}
