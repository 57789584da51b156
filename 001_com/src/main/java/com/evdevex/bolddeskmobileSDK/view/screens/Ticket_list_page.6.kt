package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import com.evdevex.bolddeskmobileSDK.models.TicketListModel
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

// Card body for one ticket: title, number, status, requester and date.
@Composable
fun ColumnScope.commonBoxLayoutContent(
    ticket: TicketListModel,
    isMobile: Boolean,
    context: Context
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BoldDeskTheme.colors.cardPrimaryColor)
            .padding(16.dp)
    ) {
        // A null title renders as empty text. Long titles are cut to five lines with an ellipsis.
        Text(
            text = ticket.title ?: "",
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSemiBoldColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight.W600,
                lineHeight = LineHeight.heightMD
            ), overflow = TextOverflow.Ellipsis, maxLines = 5
        )

        // On mobile the number and status sit together at the start. Otherwise SpaceBetween pushes
        // the status to the right edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 10.dp),
            horizontalArrangement = if (isMobile) Arrangement.Start else Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // With fill = false, each weight is only an upper bound, so short texts keep their
            // natural width. When both texts are too long, the number gets at most 0.5/1.35 (about
            // 37%) of the width left after the spacer, and the status gets about 63%. Each then
            // ends in an ellipsis.
            Text(
                text = "#${ticket.ticketId}",
                modifier = Modifier.weight(0.5F, fill = false),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightXS
                ), overflow = TextOverflow.Ellipsis, maxLines = 1
            )

            Spacer(modifier = Modifier.size(10.dp))

            // The status text is tinted with the status's backgroundColor, which must be a color
            // string that toColorInt can parse, such as "#RRGGBB". When it is null, the accent
            // color is used instead.
            Text(
                text = ticket.status?.description ?: "",
                modifier = Modifier.weight(0.85F, fill = false),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = ticket.status?.backgroundColor?.let { Color(it.toColorInt()) }
                        ?: BoldDeskTheme.colors.accentColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightXS
                ), overflow = TextOverflow.Ellipsis, maxLines = 1
            )
        }

        Spacer(modifier = Modifier.size(10.dp))

        // Mobile uses a dotted separator, and other layouts use a thin solid divider.
        if (isMobile) {
            CommonWidgets.DottedBorder(
                modifier = Modifier.fillMaxWidth(),
                color = BoldDeskTheme.colors.dottedBorderColor.copy(alpha = 0.7f),
                thickness = 4.0f,
                intervals = 14.0f,
                corner = 20.0f
            )
        } else {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 0.85f.dp,
                color = BoldDeskTheme.colors.dividerColor
            )
        }

        Spacer(modifier = Modifier.size(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The initial comes only from name. When name is null the avatar shows "--", even if
            // displayName is present.
            val requesterInitial =
                ticket.requestedBy?.name?.getRequesterInitial() ?: "--"
            CommonWidgets.GetCircleAvatar(text = requesterInitial, color = BoldDeskTheme.colors.accentColor)

            Spacer(modifier = Modifier.size(10.dp))

            Column(modifier = Modifier.fillMaxWidth()) {
                // The name is preferred, then displayName, then "--".
                Text(
                    text = ticket.requestedBy?.name ?: ticket.requestedBy?.displayName ?: "--",
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontSize = FontSize.small,
                        fontWeight = if (isMobile) FontWeight.W600 else FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ), overflow = TextOverflow.Ellipsis, maxLines = 1
                )
                Spacer(modifier = Modifier.size(2.dp))
                // The date comes from createdOn, or from lastRepliedOn when createdOn is null.
                Text(
                    text = StringToDateTime.parseString(
                        context,
                        (ticket.createdOn ?: ticket.lastRepliedOn) ?: "",
                        true
                    ),
                    style = MaterialTheme.typography.labelSmall.copy(
                        color = BoldDeskTheme.colors.textTertiaryColor,
                        fontSize = FontSize.small,
                        fontWeight = if (isMobile) FontWeight.W400 else FontWeight.W500,
                        lineHeight = LineHeight.heightXS
                    ), overflow = TextOverflow.Ellipsis, maxLines = 1
                )
            }
        }
    }
}
