/*
 * Shows the confirmation content for closing a ticket and reports the user's choice through a
 * single callback: true when the close button is pressed, false for discard or the drag handle.
 * The isMobile flag defaults to true and picks between full-width buttons stacked vertically and a
 * drag handle with the buttons side by side. The title, description and the spacing between them
 * are the same in both layouts.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets

// Close-ticket confirmation body: a drag handle on wide layouts, the title and
// description texts, and the close and discard buttons.
@Composable
internal fun CloseTicketBodyContent(updateCallback: (Boolean) -> Unit, isMobile: Boolean = true) {
    Column {
        // The drag handle appears only when isMobile is false, and its action passes false, giving
        // the same result as the discard button.
        if (!isMobile) {
            CommonWidgets.CustomDialogSheetDragHandle(
                { updateCallback(false) },
                Modifier.padding(vertical = 14.dp)
            )
        }

        Text(
            text = stringResource(R.string.closeTicket),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSemiBoldColor,
                fontSize = FontSize.xlarge,
                fontWeight = FontWeight.W600,
                lineHeight = LineHeight.heightLG
            )
        )

        Spacer(modifier = Modifier.size(6.dp))

        Text(
            text = stringResource(R.string.closeTicketContent),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textPrimaryColor,
                fontSize = FontSize.medium,
                fontWeight = FontWeight.W400,
                lineHeight = LineHeight.heightSM
            )
        )

        // Separates the description from the buttons by the same amount in both layouts.
        Spacer(modifier = Modifier.size(24.dp))

        if (!isMobile) {
            // Both buttons get weight 1f in a row with 12dp gaps, so they split the leftover width
            // equally: a 312dp row gives each button (312 - 12) / 2 = 150dp.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                GetFilledButton(
                    title = stringResource(R.string.closeText),
                    onClick = { updateCallback(true) },
                    modifier = Modifier.weight(1f),
                    buttonHeight = 40.dp,
                )

                GetOutlinedButton(
                    title = stringResource(R.string.discard),
                    onClick = { updateCallback(false) },
                    modifier = Modifier.weight(1f),
                    buttonHeight = 40.dp,
                )
            }
        } else {
            // On mobile, close sits above discard, each filling the width, with a 12dp spacer
            // between them instead of the row's arrangement gap.
            GetFilledButton(
                title = stringResource(R.string.closeText),
                onClick = { updateCallback(true) },
                modifier = Modifier.fillMaxWidth(),
                buttonHeight = 40.dp,
            )

            Spacer(modifier = Modifier.size(12.dp))

            GetOutlinedButton(
                title = stringResource(R.string.discard),
                onClick = { updateCallback(false) },
                modifier = Modifier.fillMaxWidth(),
                buttonHeight = 40.dp,
            )
        }

        // The bottom gap is 16dp on mobile and 24dp otherwise, which matches the 24dp gap above
        // the side-by-side buttons.
        Spacer(modifier = Modifier.size(if (isMobile) 16.dp else 24.dp))
    }
}
