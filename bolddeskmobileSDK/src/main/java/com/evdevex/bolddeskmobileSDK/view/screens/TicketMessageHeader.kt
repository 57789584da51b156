/*
 * Builds parts of the ticket details screen: a two-tab header for the ticket message pager, a
 * bottom border line and a height report. The header reads the current page from the shared
 * PagerState to choose the selected tab and place the indicator. A tab click first reports its
 * index to the caller and then starts an animated scroll on a coroutine scope tied to the
 * composition. The border and height helpers are extensions on DrawScope and Density, so they must
 * be called from a draw or measure context.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.TabRowDefaults.SecondaryIndicator
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import kotlinx.coroutines.launch

// Tab header of the ticket message pager; a tab click reports its index and scrolls the pager to it.
@Composable
fun TicketMessageHeader(
  pagerState: PagerState,
  messageCount: Int,
  headerCallback: (Int) -> Unit
) {
  // The scope is cancelled when the header leaves composition, which also stops any page animation
  // still running.
  val scope = rememberCoroutineScope()
  TabRow(
    selectedTabIndex = pagerState.currentPage,
    containerColor = BoldDeskTheme.colors.primaryBackgroundColor,
    modifier = Modifier
      .fillMaxWidth()
      .wrapContentHeight(),
    indicator = { tabPositions ->
      if (pagerState.currentPage < tabPositions.size) {
        SecondaryIndicator(
          Modifier
            .tabIndicatorOffset(tabPositions[pagerState.currentPage]),
          height = 2.dp,
          color = BoldDeskTheme.colors.accentColor
        )
      }
    },
  ) {
    Tab(
      selected = pagerState.currentPage == 0,
      onClick = remember(headerCallback, scope, pagerState) {
        {
          headerCallback(0)
          // The callback runs before this launch, so during it currentPage still holds the old
          // page.
          scope.launch { pagerState.animateScrollToPage(0) }
        }
      },
      text = {
        MessagesTabLabel(pagerState, messageCount)
      },
      selectedContentColor = BoldDeskTheme.colors.accentColor,
      unselectedContentColor = BoldDeskTheme.colors.accentColor,
    )
    Tab(
      selected = pagerState.currentPage == 1,
      onClick = remember(headerCallback, scope, pagerState) {
        {
          headerCallback(1)
          scope.launch { pagerState.animateScrollToPage(1) }
        }
      },
      text = {
        PropertiesTabLabel(pagerState)
      },
      selectedContentColor = BoldDeskTheme.colors.textPrimaryColor,
      unselectedContentColor = BoldDeskTheme.colors.textSecondaryColor,
    )
  }
}

// Draws a 1dp line along the bottom edge of the ticket details content.
private fun DrawScope.TicketDetailsBorderLine(
  borderColor: Color
) {
  drawLine(
    color = borderColor,
    start = Offset(0f, size.height),
    end = Offset(size.width, size.height),
    strokeWidth = 1.dp.toPx()
  )
}

// Reports the measured height of the ticket details content in dp.
private fun Density.TicketDetailsHeightChanged(
  updateHeight: (Dp) -> Unit,
  coordinates: LayoutCoordinates
) {
  // The size is in pixels; for example, 300px at density 2 is reported as 150dp.
  updateHeight(coordinates.size.height.toDp())
}
