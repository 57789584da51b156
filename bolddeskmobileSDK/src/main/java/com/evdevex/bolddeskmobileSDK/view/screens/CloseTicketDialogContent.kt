/*
 * Builds pieces of the ticket details screen: a dialog box that hosts the close-ticket body, a
 * bottom border for the message header, and the tab indicator and tab labels for a pager. The
 * close-ticket box wraps the caller's update callback so that the body only reports a Boolean, and
 * the caller's callback also receives the scope, dialog flag and view model. The indicator and
 * both labels read the same PagerState, so the selected page decides both where the indicator sits
 * and which label is highlighted.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabPosition
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketDetailsViewModel
import kotlinx.coroutines.CoroutineScope

// This file holds part of the ticket details screen: the content box that hosts the
// close-ticket body, and the message header border, indicator and tab labels.
@Composable
internal fun CloseTicketDialogContent(
    scope: CoroutineScope,
    ticketViewModel: TicketDetailsViewModel,
    showCloseTicketDialog: MutableState<Boolean>,
    onCloseTicketUpdate: (CoroutineScope, MutableState<Boolean>, TicketDetailsViewModel, Boolean) -> Unit
) {
    // The box is 70% of the available width and padded only at the sides, and the body is told it
    // is not on a mobile layout.
    Box(
        Modifier.fillMaxWidth(0.7f)
            .wrapContentHeight()
            .wrapContentWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(BoldDeskTheme.colors.dialogForegroundColor)
            .padding(start = 16.dp, end = 16.dp)
    ) {
        // The callback is only recreated when the scope or the view model changes.
        CloseTicketBodyContent(
            updateCallback = remember(scope, ticketViewModel) {
                { isUpdated: Boolean ->
                    onCloseTicketUpdate(scope, showCloseTicketDialog, ticketViewModel, isUpdated)
                }
            },
            isMobile = false
        )
    }
}

// Draws a bottom border line across the full width of the header.
private fun TicketMessageHeaderBorder(borderColor: Color, drawScope: DrawScope) {
    // Inside the DrawScope, size is the header's drawing bounds, so y = size.height is its bottom
    // edge. toPx scales by screen density, so at density 2 the stroke is 3 px.
    with(drawScope) {
        drawLine(
            color = borderColor,
            start = Offset(0f, size.height),
            end = Offset(size.width, size.height),
            strokeWidth = 1.5.dp.toPx()
        )
    }
}

@Composable
private fun TicketMessageIndicator(pagerState: PagerState, tabPositions: List<TabPosition>) {
    // currentPage is used as an index into tabPositions, so it must be below tabPositions.size, or
    // the lookup throws. The indicator is then offset to that tab's position and width.
    TabRowDefaults.SecondaryIndicator(
        modifier = Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage]),
        height = 2.dp,
        color = BoldDeskTheme.colors.accentColor
    )
}

@Composable
internal fun MessagesTabLabel(pagerState: PagerState, messageCount: Int) {
    // The label is the localized messages text, a space, and the message count in brackets.
    val text = stringResource(id = R.string.messagesText) + " " + "($messageCount)"
    // Page 0 is the messages page, so this label takes the accent color only while it is selected
    // and the tertiary color otherwise.
    val messagesTextStyle =
        MaterialTheme.typography.labelSmall.copy(
            color =
                if (pagerState.currentPage == 0) BoldDeskTheme.colors.accentColor
                else BoldDeskTheme.colors.textTertiaryColor,
            fontSize = FontSize.medium,
            fontWeight = FontWeight.W600,
            lineHeight = LineHeight.heightSM
        )
    Text(text = text, style = messagesTextStyle)
}

@Composable
internal fun PropertiesTabLabel(pagerState: PagerState) {
    val text = stringResource(id = R.string.propertiesText)
    // Same styling as the messages label, but it takes the accent color only when page 1 is
    // selected.
    val messagesTextStyle =
        MaterialTheme.typography.labelSmall.copy(
            color =
                if (pagerState.currentPage == 1) BoldDeskTheme.colors.accentColor
                else BoldDeskTheme.colors.textTertiaryColor,
            fontSize = FontSize.medium,
            fontWeight = FontWeight.W600,
            lineHeight = LineHeight.heightSM
        )
    Text(text = text, style = messagesTextStyle)
}
