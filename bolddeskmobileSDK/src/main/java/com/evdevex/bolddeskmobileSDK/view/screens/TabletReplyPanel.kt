/*
 * Builds the side panels of the ticket details screen as thin layers of composables. The
 * edit-subject panel wraps its content in a shadowed, rounded surface sized to half the width and
 * 95% of the height, and it stops taps from reaching what lies behind it. The tablet reply panel
 * wraps TabletReplyContent, which in turn shows TicketReplyPage, inside a padded surface sized by
 * the fractions the caller passes in. The Update functions hold no state and simply hand their
 * arguments to the matching dialog or view.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

// Panels of the ticket details screen: the edit-subject dialog panel, the tablet reply panel
// and their update wrappers.
@Composable
internal fun AnimatedVisibilityScope.buildSlideContent(
    onDismiss: () -> Unit,
    replyTextField: @Composable () -> Unit,
    subject: String,
    onSave: (String) -> Unit,
    valueState: MutableState<TextFieldValue>,
) {
    // Taps inside the panel are consumed so they don't reach the content behind it.
    val dialogModifier = Modifier
        .fillMaxWidth(0.5f)
        .fillMaxHeight(0.95f)
        .navigationBarsPadding()
        .shadow(4.dp, shape = RoundedCornerShape(14.dp))
        .clip(RoundedCornerShape(14.dp))
        .imePadding().pointerInput(Unit) {
            // Both handlers are empty, so a press or tap inside the panel starts no action of its
            // own.
            detectTapGestures(onPress = {

            }, onTap = {

            })
        }

    // The Surface uses the same 14.dp corner shape as the shadow and clip, so the background,
    // shadow and clipping follow one outline.
    Surface(
        modifier = dialogModifier,
        shape = RoundedCornerShape(14.dp),
        color = BoldDeskTheme.colors.backgroundColor,
    ) {
        // The arguments are passed by position in the order they were received, so they must match
        // the callee's parameter order.
        ShowEditSubjectDialogContent(
            onDismiss,
            replyTextField,
            subject,
            onSave,
            valueState
        )
    }
}


@Composable
private fun ShowEditSubjectDialogUpdate(
    subject: String,
    onDismiss: () -> Unit,
    isMobile: Boolean,
    onSave: (String) -> Unit,
) {

    // This only forwards the call, and the arguments are passed by position in the same order they
    // arrived.
    ShowEditSubjectDialog(subject, onDismiss, isMobile, onSave)
}

/**
 * Tablet panel: [TicketReplyPage] inside a rounded panel sized by width/height fractions.
 */
@Composable
internal fun TabletReplyPanel(
    widthFraction: Float,
    heightFraction: Float,
    navController: NavController,
    ticketId: Int,
    isTicketClosed: Boolean,
    ticketSubject: String,
    canCloseTicket: Boolean,
) {
    // Padding is applied after the fractional size, so it sits inside that size. For example, at
    // 0.6 of a 1000dp width the box is 600dp, and the panel drawn inside it is 568dp wide.
    Surface(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .padding(horizontal = 16.dp, vertical = 24.dp),
        shape = RoundedCornerShape(18.dp),
        color = BoldDeskTheme.colors.backgroundColor,
    ) {
        TabletReplyContent(
            navController = navController,
            ticketId = ticketId,
            isTicketClosed = isTicketClosed,
            ticketSubject = ticketSubject,
            canCloseTicket = canCloseTicket,
        )
    }
}

/**
 * Renders the [TicketReplyPage] inside the tablet panel.
 */
@Composable
private fun TabletReplyContent(
    navController: NavController,
    ticketId: Int,
    isTicketClosed: Boolean,
    ticketSubject: String,
    canCloseTicket: Boolean,
) {
    TicketReplyPage(
        navController = navController,
        ticketId = ticketId,
        isTicketClosed = isTicketClosed,
        ticketSubject = ticketSubject,
        canCloseTicket = canCloseTicket,
    )
}

@Composable
private fun TabletReplyUpdate(
    navController: NavController,
    ticketId: Int,
    isTicketClosed: Boolean,
    ticketSubject: String,
    canCloseTicket: Boolean,
) {
   // Named arguments keep each value tied to its parameter even if TabletReplyView changes its
   // parameter order.
   TabletReplyView(
        navController = navController,
        ticketId = ticketId,
        isTicketClosed = isTicketClosed,
        ticketSubject = ticketSubject,
        canCloseTicket = canCloseTicket,
    )
}
