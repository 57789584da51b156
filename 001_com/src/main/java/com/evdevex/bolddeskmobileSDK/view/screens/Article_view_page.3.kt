package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButtonWithIcon
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo

@Composable
internal fun FeedbackCardView(
    onLikeClicked: () -> Unit,
    onDislikeClicked: () -> Unit
) {

    // This only chooses the inner padding, and phones get tighter horizontal and vertical insets.
    val isPhone = ResponsiveDeviceInfo.isMobile()

    // Modifier order matters here. The first 20.dp padding is an outer margin outside the rounded
    // clip and background, while the last padding insets the content inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(BoldDeskTheme.colors.feedbackCardBackgroundColor)
            .border(
                BorderStroke(
                    1.dp,
                    BoldDeskTheme.colors.feedbackCardBackgroundColor.copy(alpha = 0.5f)
                ),
                RoundedCornerShape(12.dp)
            )
            .padding(
                horizontal = if (isPhone) 12.dp else 20.dp,
                vertical = if (isPhone) 16.dp else 20.dp // Adjust vertical padding for mobile
            ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.articleFeedbackText),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The two weight(1f) spacers split the leftover width equally, so the button pair
            // stays centered with a fixed 12.dp gap between the buttons.
            Spacer(modifier = Modifier.weight(1f))

            // Each button only forwards its tap to the caller, and both are always drawn
            // unselected here.
            GetOutlinedButtonWithIcon(
                text = stringResource(R.string.like),
                icon = "\uE8EE",
                onClick = { onLikeClicked() },
                modifier = Modifier,
                isSelected = false
            )

            Spacer(modifier = Modifier.width(12.dp))

            GetOutlinedButtonWithIcon(
                text = stringResource(R.string.dislike),
                icon = "\uE8EC",
                onClick = { onDislikeClicked() },
                modifier = Modifier,
                isSelected = false
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
