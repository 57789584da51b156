/*
 * Draws a fixed-height rounded card with a label above an avatar-and-name row, built from the
 * requester details of the ticket properties UI state. The LazyItemScope receiver means it can
 * only be called from inside a lazy list item. The state must already be the loaded variant. The
 * avatar text and the name both come from the same requester details, so a missing requester
 * yields an empty avatar and an empty name.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState

// Requester section of the ticket properties list: a bordered
// box holding the requester's avatar and name.

@Composable
fun LazyItemScope.RequesterSection(uiState: TicketPropertiesState) {
    // Modifier order matters: the first 4dp padding leaves a gap outside the card, background and
    // border share the same 16dp rounded shape so they line up, and the last 8dp padding keeps the
    // content inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(100.dp)
            .padding(4.dp)
            .background(BoldDeskTheme.colors.backgroundSecondaryColor, RoundedCornerShape(16.dp))
            .border(1.dp, BoldDeskTheme.colors.borderSecondaryColor, RoundedCornerShape(16.dp))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // fillMaxHeight together with Arrangement.Center centres the label and row vertically
        // within the card's inner height.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(id = R.string.requester),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.small,
                    fontWeight = FontWeight.W600
                ),
            )
            Spacer(modifier = Modifier.height(14.dp))
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The cast throws a ClassCastException for any other state; once it succeeds,
                // Kotlin smart-casts uiState, so the following lines read requesterDetails without
                // casting again.
                val shortCode = (uiState as TicketPropertiesState.TicketPropertiesLoadedState).requesterDetails?.shortCode
                // Without a short code the avatar shows the first letter of the display name
                val avatarText =
                    if (shortCode.isNullOrEmpty()) {
                        // For example, a display name of "support team" gives "S", while a null
                        // requester or display name gives an empty string.
                        uiState.requesterDetails?.displayName?.firstOrNull()?.uppercase() ?: ""
                    } else {
                        // This branch runs only when shortCode is non-empty, which can only happen
                        // if requesterDetails was non-null, so the non-null assertion holds here.
                        uiState.requesterDetails!!.shortCode
                    }
                CommonWidgets.GetCircleAvatar(avatarText, BoldDeskTheme.colors.accentColor)
                Spacer(modifier = Modifier.width(10.dp))
                // A missing requester or display name shows an empty text rather than failing.
                Text(
                    text = uiState.requesterDetails?.displayName ?: "",
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.W600),
                )
            }
        }
    }
}
