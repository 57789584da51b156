/*
 * Draws a collapsible "Description" section: a header row with a title, a delete button and a
 * toggle box, above an HTML body that animates in and out. The expanded flag is owned by the
 * caller, so both the header and the toggle box only call updateCallback, and the caller must flip
 * isFieldExpanded for anything to change. The body height is scaled by a remembered ratio shared
 * with HTMLContentView.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

// Composable function for expandable tile

@Composable
fun DescriptionExpandableTile(
    htmlContent: String,
    deleteCallback: (() -> Unit)? = {},
    isFieldExpanded: Boolean,
    updateCallback: () -> Unit
) {
    // The height ratio is remembered here, outside AnimatedVisibility, so it stays alive while the
    // body is collapsed and leaves composition. It starts at 0.8, which gives a first maxHeight of
    // 170.dp × 0.8 = 136.dp.
    var contentHeight = remember { mutableStateOf(0.8f) }
    Column(modifier = Modifier.fillMaxWidth()) {
        // The whole header row is clickable, so tapping the title also asks the caller to toggle
        // the section.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { updateCallback() },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {

            Text(
                text = stringResource(R.string.descriptionText),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelSmall.copy(
                    color = BoldDeskTheme.colors.textPrimaryColor,
                    fontSize = FontSize.medium,
                    fontWeight = FontWeight.W500,
                    lineHeight = LineHeight.heightSM
                )
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When deleteCallback is null, the safe call does nothing on tap, but the button
                // is still shown. The default is an empty lambda, so omitting the argument behaves
                // the same way.
                IconButton(
                    onClick = { deleteCallback?.invoke() },
                    modifier = Modifier.size(22.dp)
                ) {
                    CommonWidgets.CustomIcon(
                        data = "\uE9C2",
                        color = BoldDeskTheme.colors.textSecondaryColor,
                    )
                }

                // This box has its own clickable inside the clickable row, so a tap on the box is
                // handled by the box. The result is the same single updateCallback call that the
                // row would make.
                Box(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(16.dp)
                        .border(
                            width = 1.dp,
                            color = BoldDeskTheme.colors.textSecondaryColor,
                            shape = RectangleShape
                        )
                        .clickable {
                            updateCallback()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The glyph follows isFieldExpanded, so it only changes after the caller
                    // updates that flag.
                    CommonWidgets.CustomIcon(
                        data = if (isFieldExpanded) CustomIcons.CHEVRON_DOWN else CustomIcons.ADD,
                        modifier = Modifier.size(12.dp),
                        size=12,
                        color = BoldDeskTheme.colors.textSecondaryColor
                    )
                }
            }
        }

        // The transitions are remembered so the same spec objects are reused on every
        // recomposition. Expanding grows the body down from its top edge over 300 ms while it
        // fades in.
        val enterTransition = remember {
            expandVertically(
                animationSpec = tween(300),
                expandFrom = Alignment.Top
            ) + fadeIn(animationSpec = tween(300))
        }

        // Collapsing mirrors this: the body shrinks toward its top edge while it fades out over
        // the same 300 ms.
        val exitTransition = remember {
            shrinkVertically(
                animationSpec = tween(300),
                shrinkTowards = Alignment.Top
            ) + fadeOut(animationSpec = tween(300))
        }

        AnimatedVisibility(
            visible = isFieldExpanded,
            enter = enterTransition,
            exit = exitTransition
        ) {
            // The body receives both the computed cap and the state holder itself, so any new
            // value written to contentHeight changes maxHeight on the next recomposition.
            HTMLContentView(
                htmlContent = htmlContent,
                maxHeight = (170.dp * contentHeight.value),
                contentHeight = contentHeight,
                onShowAllClick = false
            )
        }
    }
}
