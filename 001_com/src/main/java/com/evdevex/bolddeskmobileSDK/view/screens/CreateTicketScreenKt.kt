package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.models.CreateTicketResponse
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import kotlinx.coroutines.flow.StateFlow

// Shows the offline confirmation message, with the "{{ticket.link}}" placeholder
// replaced by the created ticket id as a clickable link.
@Composable
fun TicketCreatedSuccessView(createTicket: StateFlow<CreateTicketResponse>) {
    val ticketResponse by createTicket.collectAsState()
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor
    val containerColor = BoldDeskTheme.colors.primaryBackgroundColor
    val textPrimaryColor = BoldDeskTheme.colors.textPrimaryColor
    val accentColor = BoldDeskTheme.colors.accentColor
    val offlineSettings = BoldDeskSupportSDK.chatData?.offlineSettings
    // A null or blank confirmation message shows nothing at all.
    val messageToCustomer = offlineSettings?.confirmationMessage?.takeIf { it.isNotBlank() } ?: return
    if (BoldDeskSupportSDK.isFromChatSDK()) {
        val workflowDetails = BoldDeskSupportSDK.chatData?.workflowDetails
        // When opened from the chat SDK with any workflow details, the confirmation is not shown.
        if (!workflowDetails.isNullOrEmpty()) {
            return
        }
    }
    // With no response or id this is empty, so the message is shown with the placeholder left as
    // plain text.
    val ticketId = ticketResponse?.id?.toString().orEmpty()
    val ticketLink = "{{ticket.link}}"
    // Rebuilt only when the message, id or accent colour changes.
    val annotatedMessage = remember(messageToCustomer, ticketId, accentColor) {
        if (messageToCustomer.contains(ticketLink) && ticketId.isNotBlank()) {
            buildAnnotatedString {
                // limit = 2 replaces only the first placeholder; any later "{{ticket.link}}" stays
                // as literal text in the second part. For example, "Ticket {{ticket.link}}
                // created" with id 42 becomes "Ticket 42 created", and characters 7 to 9 are
                // styled.
                val parts = messageToCustomer.split(ticketLink, limit = 2)
                append(parts.first())
                val start = length
                append(ticketId)
                val end = length
                addStyle(
                    SpanStyle(
                        color = accentColor,
                        textDecoration = TextDecoration.Underline
                    ),
                    start,
                    end
                )
                // The tag and range let a tap offset inside the id be matched to the ticket.
                addStringAnnotation("TICKET_LINK", ticketId, start, end)
                if (parts.size > 1) {
                    append(parts[1])
                }
            }
        } else {
            AnnotatedString(messageToCustomer)
        }
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(containerColor)
            .drawBehind {
                drawTicketBorder(borderColor, this)
            }
            .padding(16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ClickableText(
            text = annotatedMessage,
            onClick = { offset ->
                openTicketLink(ticketResponse, offset)
            },
            style = MaterialTheme.typography.bodyMedium.copy(
                color = textPrimaryColor,
            ),
        )
    }
}
