/*
 * Provides ready-made composable lambdas for a discard confirmation's title and message and for a
 * close icon, all styled from BoldDeskTheme colors and FontSize values. Because each is stored as
 * a function value, callers can hand it directly to a composable slot parameter, and it only
 * renders when invoked inside a composition.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize

/**
 * A singleton object, so each lambda is built once and shared by every caller.
 */
object CommonWidgetsSingletons {
    /**
     * The title uses xlarge size and W600 weight, while the message below uses large and W500, so
     * the title reads as heavier.
     */
    internal val discardTitle: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.discardTitle),
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSemiBoldColor,
                fontSize = FontSize.xlarge,
                fontWeight = FontWeight.W600,
            ),
        )
    }

    /**
     * The message text is resolved through stringResource on each composition.
     */
    internal val discardMessage: @Composable (() -> Unit) = {
        Text(
            text = stringResource(R.string.discardMessage),
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.large,
                fontWeight = FontWeight.W500,
            ),
        )
    }

    /**
     * The icon is drawn at 20 dp and tinted with the same secondary color as the discard message.
     */
    internal val bottomSheetCloseIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = BoldDeskTheme.colors.textSecondaryColor,
        )
    }

    /**
     * Same icon as bottomSheetCloseIcon; edits to one do not carry over to the other.
     */
    internal val dialogSheetCloseIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = BoldDeskTheme.colors.textSecondaryColor,
        )
    }
}
