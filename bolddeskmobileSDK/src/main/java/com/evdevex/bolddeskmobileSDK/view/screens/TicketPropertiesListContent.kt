/*
 * Fills a lazy list for the ticket properties page with one leading item and then one field item
 * per form field that is both visible and visible in the customer portal. Callers must pass the
 * loaded state, because the cast throws for any other state. The leading item is the requester
 * card, drawn only when the state is loaded, reading everything it shows from requesterDetails.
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
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesState
import com.evdevex.bolddeskmobileSDK.viewmodel.TicketPropertiesViewModel

// Builds the lazy list items of the ticket properties page: a leading item followed by
// one item per form field that is visible in the customer portal.
internal fun ticketPropertiesListContent(
    uiState: TicketPropertiesState,
    ticketPropertiesViewModel: TicketPropertiesViewModel,
    focusManager: FocusManager,
    scope: LazyListScope
) {
    // The leading item is added first, so it is always on top and still shows when no field is
    // visible.
    scope.item {
        ticketPropertyItem(uiState)
    }
    // Keeps each field together with its position in the full form field list.
    val visibleFieldsWithIndex = (uiState as TicketPropertiesState.TicketPropertiesLoadedState)
        .formFields
        .mapIndexedNotNull { index, field ->
            if (field.isVisibleInCustomerPortal == true && field.isVisible) index to field else null
        }
    // Each row gets its index in the full formFields list, not in the filtered list. For example,
    // if fields 0 and 2 are visible, the rows receive 0 and 2.
    scope.items(visibleFieldsWithIndex) { (index, field) ->
        TicketFormFieldItem(
            field = field,
            ticketPropertiesViewModel = ticketPropertiesViewModel,
            index = index,
            focusManager = focusManager
        )
    }
}

// Item in the ticket properties list that draws the requester's avatar and display name.
@Composable
internal fun LazyItemScope.ticketPropertyItem(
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
            // Falls back to the upper-cased first letter of the display name when there is no
            // short code, and to an empty text when there is no name either
            CommonWidgets.GetCircleAvatar(
              text = uiState.requesterDetails?.shortCode.takeIf { !it.isNullOrEmpty() }
                ?: uiState.requesterDetails?.displayName?.firstOrNull()?.uppercase().orEmpty(),
              color = BoldDeskTheme.colors.accentColor,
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
