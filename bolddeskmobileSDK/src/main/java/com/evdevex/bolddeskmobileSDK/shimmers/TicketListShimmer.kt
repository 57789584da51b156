/*
 * Draws loading placeholders for a ticket list, using rounded bars and a circle laid out like a
 * ticket card, all painted with an animated diagonal gradient. TicketShimmerList stacks itemCount
 * copies of TicketCardShimmer in a LazyColumn. Each card calls shimmerBrush once and reuses that
 * brush for every box, so the boxes in one card animate in step. The isMobile flag only changes
 * the priority row's arrangement and the divider thickness; every other size is the same in both
 * branches.
 */
package com.evdevex.bolddeskmobileSDK.shimmers

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

/**
 * One placeholder card: a full-width bar, a 70% bar, a row of two short bars, a thin divider, then
 * a 32dp circle beside two stacked bars.
 */
@Composable
fun TicketCardShimmer(
    modifier: Modifier = Modifier,
    isMobile: Boolean = true
) {
    // Because shimmerBrush reads the animated value during composition, this card recomposes on
    // each animation frame and gets a brush with the current end offset.
    val shimmerBrush = shimmerBrush()

    val cardBackgroundColor = BoldDeskTheme.colors.shimmerBackgroundColor

    // The padding comes after fillMaxWidth, so the card is the parent's width minus 12dp on each
    // side.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.6.dp,
        ),
        colors = CardDefaults.cardColors(containerColor = cardBackgroundColor)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardBackgroundColor)
                .padding(16.dp)
        ) {

            // Ticket Number
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (isMobile) 20.dp else 20.dp)
                   .clip(RoundedCornerShape(4.dp))
                    .background(shimmerBrush)
            )
            Spacer(modifier = Modifier.height(if (isMobile) 4.dp else 4.dp))

            // Subject
            Box(
                modifier = Modifier
                    .fillMaxWidth(if (isMobile) 0.7f else 0.7f)
                    .height(if (isMobile) 20.dp else 20.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(shimmerBrush)
            )

            // Priority and Due Date Row
            val horizontalArrangement = if (isMobile) Arrangement.Start else Arrangement.SpaceBetween

            // Both boxes carry weight 0.5 with fill = false, so each takes its fixed width unless
            // half the width left after the 10dp spacer is smaller. For example, with 300dp of
            // content width, 290dp is shared, giving 145dp each, so the boxes stay at 80dp and
            // 60dp.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top =  10.dp),
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = Alignment.Top
            ) {
                // Priority Badge
                Box(
                    modifier = Modifier
                        .width(if (isMobile) 80.dp else 80.dp)
                        .height(18.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(shimmerBrush)
                        .weight(if (isMobile) 0.5f else 0.5f, fill = false)
                )

                // The spacer has no weight, so its 10dp is taken out before the weighted boxes
                // share the row. Under SpaceBetween it is a third child, so the free space is
                // split around it and the due-date bar sits at the right edge.
                Spacer(modifier = Modifier.size(if (isMobile) 10.dp else 10.dp))

                // Due Date
                Box(
                    modifier = Modifier
                        .width(60.dp)
                        .height(18.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(shimmerBrush)
                        .weight(if (isMobile) 0.5f else 0.5f, fill = false)
                )
            }

            Spacer(modifier = Modifier.size(10.dp))

            // Divider
            val dividerBrush = shimmerBrush
            // The divider is not clipped and uses the same moving brush, so it shimmers with the
            // bars; only its thickness depends on isMobile.
            if (isMobile) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(dividerBrush)
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(0.85.dp)
                        .background(dividerBrush)
                )
            }

            Spacer(modifier = Modifier.size(14.dp))

            // Assignee Row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Avatar
                val avatarSize = if (isMobile) 32.dp else 32.dp
                Box(
                    modifier = Modifier
                        .size(avatarSize)
                        .clip(CircleShape)
                        .background(shimmerBrush)
                )

                Spacer(modifier = Modifier.size(10.dp))

                // fillMaxWidth here takes whatever row width remains after the 32dp avatar and the
                // 10dp spacer.
                Column (modifier = Modifier.fillMaxWidth()) {
                    Box(
                        modifier = Modifier
                            .width(if (isMobile) 120.dp else 120.dp)
                            .height(18.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(shimmerBrush)
                    )
                    Spacer(modifier = Modifier.size(2.dp))
                    Box(
                        modifier = Modifier
                            .width(140.dp)
                            .height(18.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(shimmerBrush)
                    )
                }

            }
        }
    }
}

/**
 * Full-screen loading list of itemCount placeholder cards; an itemCount of 0 shows an empty list.
 */
@Composable
fun TicketShimmerList(
    itemCount: Int = 10,
    isMobile: Boolean = true
) {
    val density = LocalDensity.current
    // The status-bar inset is reported in pixels, so it is converted with the current density
    // before being added to a dp padding.
    val statusBarHeight = with(density) {
        WindowInsets.statusBars.getTop(this).toDp()
    }
    // The list starts 54dp below the status bar and is kept clear of the navigation bar, with 16dp
    // inside the top and bottom and 12dp between cards.
    LazyColumn(
        modifier = Modifier
            .padding(top = statusBarHeight + 54.dp)
            .navigationBarsPadding(),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Every item is the same placeholder; the index is ignored.
        items(itemCount) {
            TicketCardShimmer(isMobile = isMobile)
        }
    }
}

/** The moving gradient every placeholder box is filled with. */
@Composable
fun shimmerBrush(): Brush {
    // The surface colour sits between two card colours, so the highlight band lies midway along
    // the gradient and fades back to the card colour at both ends.
    val shimmerColors = listOf(
        BoldDeskTheme.colors.shimmerCardColor,
        BoldDeskTheme.colors.shimmerSurfaceColor,
        BoldDeskTheme.colors.shimmerCardColor
    )

    // Each call creates its own transition, so separate cards animate independently from the
    // moment each one is composed.
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The value runs from 0 to 1000 in 1200ms with ease-in-out pacing, then jumps back to 0
    // because of the Restart mode.
    val translateAnim by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 1200, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer"
    )

    // The gradient runs from each box's top-left corner to (t, t) pixels. For example, at t = 500
    // the highlight sits at (250, 250), and past (500, 500) the end colour continues, so the band
    // sweeps diagonally as t grows.
    return Brush.linearGradient(
        colors = shimmerColors,
        start = Offset.Zero,
        end = Offset(translateAnim, translateAnim)
    )
}
