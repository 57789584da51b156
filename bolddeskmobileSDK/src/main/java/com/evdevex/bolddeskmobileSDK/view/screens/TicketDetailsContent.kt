/*
 * Renders the header of a ticket detail view: the title, a row holding the requester name, the
 * relative creation time and the status, then a divider and an expandable description. `isMobile`
 * picks the layout: on mobile the title sits above the info row with smaller start and top
 * padding, otherwise below it. Each time the column is positioned, it reports its measured height
 * in dp through `updateHeight`. The caller owns the expansion state, passing `isFieldExpanded` in
 * and `updateCallback` down to the description tile.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.models.TicketDetails
import com.evdevex.bolddeskmobileSDK.shimmers.shimmerBrush
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.StringToDateTime
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.AttachmentListScreen
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * `editCallback` defaults to a no-op and `subjectUpdating` to false, so callers that never edit
 * the title need pass neither.
 */
@Composable
fun TicketDetailsContent(
    isFieldExpanded: Boolean,
    updateCallback: () -> Unit,
    isMobile: Boolean,
    updateHeight: (Dp) -> Unit,
    editCallback: () -> Unit = {},
    subjectUpdating: Boolean = false,
    ticketDetails: TicketDetails,
    deleteCallback: () -> Unit = {},
    deleteAttachmentCallback: (Int) -> Unit = {},
    hasDeletePermission: Boolean = true,
) {
    // Converts the pixel height from `onGloballyPositioned` into `Dp` before `updateHeight`
    // receives it.
    val density = LocalDensity.current
    // Needed by `getTimeAgo` to build the relative creation time.
    val context = LocalContext.current
    // Read once here so the `drawBehind` lambda draws with a plain captured value.
    val borderColor = BoldDeskTheme.colors.borderSecondaryColor

    // `onGloballyPositioned` follows `padding`, so the height it reports excludes the padding. For
    // example, mobile content 200 dp tall is reported as 200 while the column occupies 220 (8 top
    // plus 12 bottom).
    Column(
        modifier = Modifier
            .background(BoldDeskTheme.colors.primaryBackgroundColor)
            // Bottom border
            .drawBehind {
                // The line runs along y = `size.height`, the column's bottom edge. `drawBehind`
                // comes before `padding`, so it spans the padded area, and the 1 dp stroke is
                // converted to pixels for the current density.
                drawLine(
                    color = borderColor,
                    start = Offset(0f, size.height),
                    end = Offset(size.width, size.height),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(
                start = if (isMobile) 12.dp else 20.dp,
                top = if (isMobile) 8.dp else 16.dp,
                end = 12.dp,
                bottom = 12.dp,
            )
            .onGloballyPositioned { coordinates ->
                updateHeight(with(density) { coordinates.size.height.toDp() })
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,

        ) {
        // On mobile the title comes first; while `subjectUpdating` is true, a 60 dp `shimmerBrush`
        // box stands in for it.
        if (isMobile) {
            if (subjectUpdating) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(shimmerBrush())
                )
            } else {
                TitleComponent(
                    text = ticketDetails.title,
                    onEditClick = {
                        editCallback()
                    }
                )
            }
        }
        // Separates the mobile title from the info row below it.
        if (isMobile) {
            Spacer(modifier = Modifier.size(14.dp))
        }
        // With `fill = false` each item takes only its content width, capped at its weight share
        // of the space left after the dot separators. The shares are 0.75 : 0.75 : 0.7 out of 2.2,
        // so the requester name gets at most about 34%.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the requester name with an icon glyph.
            BuildRowContent(
                modifier = Modifier.weight(0.75f, fill = false), // Allow shrinking
                iconData = CustomIcons.USER,
                content = ticketDetails.requester.displayName
            )
            Text(
                modifier = Modifier.padding(horizontal = 2.dp),
                text = " • ",
                color = BoldDeskTheme.colors.buttonSecondaryColor
            )
            // Shows `createdOn` as time relative to now rather than as a date.
            BuildRowContent(
                modifier = Modifier.weight(0.75f, fill = false),
                iconData = CustomIcons.HISTORY_ALT,
                content = StringToDateTime.getTimeAgo(context, ticketDetails.createdOn)
            )
            Text(
                modifier = Modifier.padding(horizontal = 2.dp),
                text = " • ",
                color = BoldDeskTheme.colors.buttonSecondaryColor
            )

            // The status has no icon and is always styled green, whatever its value.
            BuildRowContent(
                modifier = Modifier.weight(0.7f, fill = false),
                iconData = null,
                content = ticketDetails.status,
                textStyle = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.greenColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W600,
                    lineHeight = LineHeight.heightXS
                ),
            )
        }
        // On larger layouts the gap and the title come after the info row instead.
        if (!isMobile) {
            Spacer(modifier = Modifier.size(14.dp))
        }
        if (!isMobile) {
            if (subjectUpdating) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(60.dp)
                        .background(shimmerBrush())
                )
            } else {
                // `isMobile = false` is passed explicitly; the mobile call relies on
                // `TitleComponent`'s default.
                TitleComponent(
                    text = ticketDetails.title,
                    onEditClick = {
                        editCallback()
                    },
                    isMobile = false
                )
            }
        }
        // The spacers on both sides of the divider give it equal 14 dp margins.
        Spacer(modifier = Modifier.size(14.dp))

        // Divider
        HorizontalDivider(
            modifier = Modifier.fillMaxWidth(),
            thickness = 0.95.dp,
            color = BoldDeskTheme.colors.borderSecondaryColor
        )
        // The description tile takes an empty lambda as its second argument, plus the caller's
        // expansion flag and toggle callback.
        Spacer(modifier = Modifier.size(14.dp))

        // Description
        DescriptionExpandableTile(
            ticketDetails.description,
            deleteCallback,
            isFieldExpanded,
            updateCallback
        )
        // The description's attachments, each deletable by id.
        if (ticketDetails.attachments.isNotEmpty()) {
            AttachmentListScreen(ticketDetails.attachments, deleteAttachmentCallback, hasDeletePermission)
        }

    }
}
