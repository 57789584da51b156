/*
 * Pins a card holding the reply and close buttons to the bottom of its parent. Each button's tap goes
 * straight to the matching callback from the caller, and the composable keeps no state of its own.
 * The only outside input is NavigationDetails.gestureModeEnabled, which is read on every
 * recomposition.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NavigationDetails

/**
 * Bottom content of the ticket details page: a bordered card with the reply and
 * close actions, placed at the bottom of the screen.
 */
@Composable
fun BottomContent(replyCallback: () -> Unit, closeTicketCallback: () -> Unit) {
    // More room above the navigation bar when gesture navigation is enabled
    val bottomPadding = if (NavigationDetails.gestureModeEnabled) 16.dp else 6.dp
    // The Box fills its parent so that its alignment can push the card to the bottom edge.
    // navigationBarsPadding comes before padding, so the 16 or 6 dp is added on top of the system
    // bar inset rather than replacing it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .navigationBarsPadding()
            .padding(bottom = bottomPadding),
        contentAlignment = Alignment.BottomEnd
    ) {
        // The border and the Card use the same 16.dp rounded shape, so the thin outline follows
        // the card's corners; change both together. align on the card takes precedence over the
        // Box's BottomEnd contentAlignment for this child.
        Card(
            Modifier
                .border(
                    width = 0.3.dp,
                    color = BoldDeskTheme.colors.borderSecondaryColor,
                    shape = RoundedCornerShape(16.dp)
                )
                .align(Alignment.BottomCenter),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = BoldDeskTheme.colors.primaryBackgroundColor),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // The reply and close-ticket buttons row.
            BottomContentActions(replyCallback, closeTicketCallback)
        }
    }
}
