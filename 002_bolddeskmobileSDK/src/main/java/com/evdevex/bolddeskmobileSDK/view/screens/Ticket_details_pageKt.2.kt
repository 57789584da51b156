/*
 * Renders the ticket details tab header that drives a pager, with one tab per TicketHeaderStatus
 * entry; the TASK tab appears only when context.isAgent() returns true. The selected tab and the
 * indicator both follow pagerState.currentPage. A tab click first reports the tab's sortValue
 * through headerCallback, then animates the pager to that page. The border under the row is drawn
 * by hand because divider is left empty.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import kotlinx.coroutines.launch

@Composable
fun TicketMessageHeader(
    pagerState: PagerState,
    headerCallback: (Int) -> Unit
) {
    // Tied to the composition, so a scroll animation started by a click is cancelled if the header
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Read during composition so the draw lambda only captures a plain color value.
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor

    ScrollableTabRow(
        modifier = Modifier
            .fillMaxWidth()
            .background(BoldDeskTheme.colors.primaryBackgroundColor)
            .drawBehind {
                // Bottom border line under the tab row
                val strokeWidth = 1.2.dp.toPx()
                // Half the stroke is subtracted so the whole line stays inside the bounds; at
                // density 2 the stroke is 2.4px and y is height minus 1.2px.
                val y = size.height - strokeWidth / 2
                drawLine(
                    color = borderColor,
                    start = androidx.compose.ui.geometry.Offset(0f, y),
                    end = androidx.compose.ui.geometry.Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            }
            .height(48.dp),
        selectedTabIndex = pagerState.currentPage,
        indicator = { tabPositions ->
            TabRowDefaults.SecondaryIndicator(
                modifier = with(TabRowDefaults) {
                    // currentPage indexes tabPositions directly, so it must be less than the
                    // number of tabs shown.
                    Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                }
            )
        },
        divider = {},
        containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
        contentColor = BoldDeskTheme.colors.textPrimaryColor,
        edgePadding = 0.dp
    ) {
        val context = LocalContext.current
        // Each tab's sortValue serves as both the callback value and the pager page index.
        TicketHeaderStatus.entries
            .filter { it != TicketHeaderStatus.TASK || context.isAgent() }
            .forEach { ticketHeaderStatus ->
                Tab(
                    selected = pagerState.currentPage == ticketHeaderStatus.sortValue,
                    onClick = {
                        headerCallback(ticketHeaderStatus.sortValue)
                        coroutineScope.launch {
                            // animateScrollToPage suspends, so it runs in the remembered scope.
                            pagerState.animateScrollToPage(ticketHeaderStatus.sortValue)
                        }
                    },
                    text = {
                        Text(text = stringResource(ticketHeaderStatus.resourceValue))
                    }
                )
            }
    }
}
