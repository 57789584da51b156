/*
 * Each public composable builds one loading placeholder by passing a layout lambda to ShimmerPage.
 * ShimmerPage creates the brush and hands that same brush to every bar, circle and square inside.
 * ShimmerLine, ShimmerFields and ShimmerAvatarRow are the building blocks. In ShimmerLine,
 * fraction sets a bar's share of the available width and height sets its thickness.
 */
package com.evdevex.bolddeskmobileSDK.shimmers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme

// Placeholders for the pages that load their content, drawn like TicketCardShimmer: rounded boxes
// filled with shimmerBrush on the shimmer background.

@Composable
private fun ShimmerLine(brush: Brush, fraction: Float = 1f, height: Dp = 18.dp) {
    // fillMaxWidth(fraction) takes that share of the parent's width, so 0.4f in a 300dp column
    // gives a 120dp bar, and the default 1f spans the full width.
    Spacer(Modifier.fillMaxWidth(fraction).height(height).background(brush, RoundedCornerShape(4.dp)))
}

@Composable
private fun ShimmerPage(content: @Composable ColumnScope.(Brush) -> Unit) {
    // One brush per page, created before the Column, so every placeholder on the page is painted
    // with the same brush object.
    val brush = shimmerBrush()
    // Background comes before padding, so the shimmer background fills the whole page including
    // the 16dp inset; spacedBy puts 12dp between each direct child.
    Column(
        Modifier.fillMaxSize().background(BoldDeskTheme.colors.shimmerBackgroundColor).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) { content(brush) }
}

/** Label and field pairs, as in a form. */
@Composable
private fun ColumnScope.ShimmerFields(brush: Brush, count: Int) = repeat(count) {
    // Each repeat adds two children, a short 14dp label bar and then a 40dp field bar, so a count
    // of 5 gives ten bars.
    ShimmerLine(brush, 0.35f, 14.dp)
    ShimmerLine(brush, 1f, 40.dp)
}

@Composable
private fun ShimmerAvatarRow(brush: Brush, avatar: Dp = 32.dp) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The circle's diameter is avatar: 32dp by default and 40dp on the ticket detail
        // placeholder.
        Spacer(Modifier.size(avatar).background(brush, CircleShape))
        Spacer(Modifier.width(10.dp))
        // The two lines sit in their own Column, so they are 4dp apart rather than taking the
        // page's 12dp spacing.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) { ShimmerLine(brush, 0.4f, 14.dp); ShimmerLine(brush, 0.25f, 12.dp) }
    }
}

@Composable
fun CreateTicketShimmer() = ShimmerPage { ShimmerFields(it, 5) }

@Composable
fun TicketPropertiesReadOnlyPageShimmer() = ShimmerPage { brush ->
    repeat(8) { ShimmerLine(brush, 0.3f, 14.dp); ShimmerLine(brush, 0.6f, 16.dp) }
}

@Composable
fun MessageListShimmer() = ShimmerPage { brush ->
    repeat(4) { ShimmerAvatarRow(brush); ShimmerLine(brush); ShimmerLine(brush, 0.8f); ShimmerLine(brush, 0.5f) }
}

@Composable
fun CategoriesListShimmer() = ShimmerPage { brush ->
    repeat(6) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Spacer(Modifier.size(24.dp).background(brush, RoundedCornerShape(4.dp)))
            Spacer(Modifier.width(12.dp))
            ShimmerLine(brush, 0.6f)
        }
    }
}

/**
 * Even rows are 90% wide and odd rows 70%, so the ten rows alternate 0.9, 0.7, 0.9 and so on.
 */
@Composable
fun ArticleListShimmer() = ShimmerPage { brush -> repeat(10) { ShimmerLine(brush, if (it % 2 == 0) 0.9f else 0.7f, 20.dp) } }

@Composable
fun ArticleViewShimmer() = ShimmerPage { brush ->
    ShimmerLine(brush, 0.8f, 26.dp)
    ShimmerLine(brush, 0.4f, 14.dp)
    // Lines at index 3 and 7 are 60% wide, and the other eight span the full width.
    repeat(10) { ShimmerLine(brush, if (it % 4 == 3) 0.6f else 1f) }
}

@Composable
fun TicketDetailShimmer() = ShimmerPage { brush ->
    ShimmerLine(brush, 0.3f, 14.dp)
    ShimmerLine(brush, 0.9f, 22.dp)
    ShimmerAvatarRow(brush, 40.dp)
    // Lines at index 2 and 5 are 60% wide, and the other four span the full width.
    repeat(6) { ShimmerLine(brush, if (it % 3 == 2) 0.6f else 1f) }
}
