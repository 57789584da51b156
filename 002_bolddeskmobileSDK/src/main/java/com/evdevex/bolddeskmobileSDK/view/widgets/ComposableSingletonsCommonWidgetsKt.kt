/*
 * Holds four fixed composable lambdas: the title and message texts of a discard confirmation, and
 * two close icons. Each lambda is stored once as a property of a singleton object, so every
 * reference to a property gets the same instance. Colours come from BoldDeskTheme and sizes from
 * FontSize when the lambda is composed.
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

// Shared composable contents used by the common widgets (close icons and the discard dialog texts).
@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsCommonWidgetsKt {
    /**
     * Title text starting from the theme's labelSmall style, overriding colour, size and weight;
     * xlarge and W600 make it larger and heavier than the message.
     */
    internal val `lambda$_182015534`: @Composable (() -> Unit) = {
        Text(
            stringResource(R.string.discardTitle),
            style =
                MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSemiBoldColor,
                    fontSize = FontSize.xlarge,
                    fontWeight = FontWeight.W600,
                ),
        )
    }

    /**
     * Message text styled one step below the title: secondary colour, large size and W500 weight.
     */
    internal val `lambda$867853681`: @Composable (() -> Unit) = {
        Text(
            stringResource(R.string.discardMessage),
            style =
                MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textSecondaryColor,
                    fontSize = FontSize.large,
                    fontWeight = FontWeight.W500,
                ),
        )
    }

    /**
     * Close icon drawn at 20dp and tinted with the secondary text colour.
     */
    internal val `lambda$_1234867426`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = BoldDeskTheme.colors.textSecondaryColor,
        )
    }

    /**
     * Same icon, size and tint as the lambda above, held as a separate instance.
     */
    internal val `lambda$_340828112`: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Close",
            modifier = Modifier.size(20.dp),
            tint = BoldDeskTheme.colors.textSecondaryColor,
        )
    }
}
