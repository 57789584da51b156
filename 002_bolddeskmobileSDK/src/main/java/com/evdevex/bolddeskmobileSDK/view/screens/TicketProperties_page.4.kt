/*
 * Renders the requester card as one lazy-list item on the ticket properties screen. The private
 * composable takes a TicketPropertiesState and draws the card only when that state is loaded,
 * reading everything it shows from requesterDetails. Any other state produces an empty item.
 * Because it extends LazyItemScope, it can only be called from inside a lazy list's item content.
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

// Item in the ticket properties list that draws the requester's avatar and display name.
@Composable
private fun LazyItemScope.TicketPropertiesPageItem(
  uiState : TicketPropertiesState
) {
  // Only TicketPropertiesLoadedState exposes requesterDetails, so the else branch emits nothing
  // and the item takes no space until the state is loaded.
  when (uiState) {
    is TicketPropertiesState.TicketPropertiesLoadedState -> {
      // Modifier order matters here. The first 4dp padding sits outside the rounded background and
      // border, spacing cards apart, while the later 8dp padding insets the content inside them.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(100.dp)
          .padding(4.dp)
          .background(
            BoldDeskTheme.colors.backgroundSecondaryColor,
            RoundedCornerShape(16.dp)
          )
          .border(
            1.dp,
            BoldDeskTheme.colors.borderSecondaryColor, RoundedCornerShape(16.dp)
          )
          .padding(8.dp),
        contentAlignment = Alignment.TopStart
      ) {

        // fillMaxHeight with a centered arrangement vertically centers the label and avatar row in
        // the space left inside the card, which is 100 - 2×4 - 2×8 = 76dp.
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
              )
            )

          // This fixed 14dp gap is part of the centered block, so changing it shifts both the
          // label and the row.
          Spacer(modifier = Modifier.height(14.dp))
          Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
          ) {
            // Falls back to the upper-cased first letter of the display name when there is no short code
            CommonWidgets.GetCircleAvatar(
              shortCode = uiState.requesterDetails?.shortCode.takeIf { !it.isNullOrEmpty() }
                ?: uiState.requesterDetails?.displayName?.first().toString().uppercase(),
              backgroundColor = BoldDeskTheme.colors.accentColor,
            )
            Spacer(modifier = Modifier.width(10.dp))
            // orEmpty leaves the text blank when requesterDetails or displayName is null, so the
            // row keeps its avatar.
            Text(
              text = uiState.requesterDetails?.displayName.orEmpty(),
              style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.W600
              )
            )
          }
        }
      }
    }

    else -> {}
  }
}
