/*
 * Draws a full-screen offline notice: a tinted no-connection icon, a bold headline, a centered
 * explanation and a small refresh button, stacked in one centered column. The view holds no state
 * and does not check connectivity; the button only calls onRetry, so the caller decides what
 * retrying does.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight

@Composable
fun NoInternetView(
    onRetry: () -> Unit
) {
    // Background comes before padding, so the color fills the whole screen, including the 14 dp
    // margin; imePadding lifts the centered content when the soft keyboard is open.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BoldDeskTheme.colors.backgroundColor)
            .padding(14.dp)
            .imePadding(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Modifier order sets the layout: the outer 10 dp is plain spacing, the tinted circle
        // wraps the inner 10 dp padding and the 44 dp icon, making the circle 64 dp across. A null
        // contentDescription marks the icon as decorative.
        Icon(
            painter = painterResource(R.drawable.no_wifi_2_svgrepo_com),
            contentDescription = null,
            modifier = Modifier
                .padding(10.dp)
                .alpha(0.8f)
                .semantics { testTagsAsResourceId = true }
                .background(
                    color = BoldDeskTheme.colors.errorColor.copy(alpha = 0.1f),
                    shape = CircleShape
                )
                .padding(10.dp)
                .size(44.dp),
            tint = BoldDeskTheme.colors.errorColor
        )
        // Starts from labelSmall and overrides only size and weight, so every other text attribute
        // still comes from the theme.
        Text(
            text = stringResource(R.string.noInternetText),
            style = MaterialTheme.typography.labelSmall.copy(
                fontSize = FontSize.large,
                fontWeight = FontWeight.W600
            )
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The 16 dp side padding narrows the body text within the column; TextAlign.Center keeps
        // wrapped lines centered, which the column's alignment alone would not do.
        Text(
            text = stringResource(R.string.internetContentText),
            modifier = Modifier.padding(start = 16.dp, end = 16.dp),
            style = MaterialTheme.typography.labelSmall.copy(
                color = BoldDeskTheme.colors.textTertiaryColor,
                fontWeight = FontWeight.W400,
                textAlign = TextAlign.Center,
                lineHeight = LineHeight.heightXS
            )
        )
        Spacer(modifier = Modifier.height(16.dp))
        // A 16 dp corner radius on a 26 dp tall button exceeds half its height, so both ends are
        // fully round; the container is the accent color at 20% alpha behind a full-accent label.
        Button(
            onClick = { onRetry() },
            modifier = Modifier.height(26.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = BoldDeskTheme.colors.accentColor.copy(alpha = 0.2f)
            ),
            contentPadding = PaddingValues(start = 6.dp, end = 6.dp)
        ) {
            Text(
                text = stringResource(R.string.refreshText),
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = FontSize.medium,
                    fontWeight = FontWeight.W600,
                    color = BoldDeskTheme.colors.accentColor
                )
            )
        }
    }
}
