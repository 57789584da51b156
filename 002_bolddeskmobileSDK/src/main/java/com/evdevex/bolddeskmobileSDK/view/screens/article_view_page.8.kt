/*
 * Builds two pieces of an article page: a bottom bar with like, dislike and comment actions, and
 * the drag handle of a dislike bottom sheet. Neither composable holds state. The caller passes in
 * the liked and disliked flags and receives taps through callbacks. The sheet piece takes the
 * caller's coroutine scope and sheet state because hiding the sheet suspends.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The inner row takes weight 1 of the parent row, and each of its three actions also has weight 1,
 * so they split the width into equal thirds.
 */
@Composable
private fun RowScope.StickyBottomActionsBarContent(
    onLikeClicked: () -> Unit,
    isArticleLiked: Boolean,
    onDislikeClicked: () -> Unit,
     isArticleDisLiked: Boolean,
    onCommentClicked: () -> Unit){
    // Feedback + Comment actions
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .weight(1f)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // When isArticleLiked is true, both the icon and the label turn green; otherwise they use
        // the theme's default colors.
        BottomAction(stringResource(R.string.like), "\ue8ee", { onLikeClicked() }, modifier = Modifier.weight(1f),
            iconColor = if (isArticleLiked) BoldDeskTheme.colors.greenColor
            else BoldDeskTheme.colors.iconPrimaryColor, textColor = if (isArticleLiked) BoldDeskTheme.colors.greenColor
            else BoldDeskTheme.colors.textSecondaryColor)

        // The dislike action colors itself from its own flag only, using the error color when
        // disliked.
        BottomAction(stringResource(R.string.dislike), "\ue8ec", { onDislikeClicked() },modifier = Modifier.weight(1f),
            iconColor = if (isArticleDisLiked) BoldDeskTheme.colors.errorColor
            else BoldDeskTheme.colors.iconPrimaryColor, textColor = if (isArticleDisLiked) BoldDeskTheme.colors.errorColor
            else BoldDeskTheme.colors.textSecondaryColor
        )

        // Comments has no selected state, so it keeps BottomAction's default colors.
        BottomAction(stringResource(R.string.comments), "\ue8f2", { onCommentClicked() },
            modifier = Modifier.weight(1f))
    }
}
@Composable
private fun DislikeSliderWidgetContent(
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismissal: () -> Unit){
    CommonWidgets.BottomSheetDragHandle(onDismissal = {
        // Hide the sheet before notifying the caller
        scope.launch {
            sheetState.hide()
            // This line runs only after hide() returns, so if the coroutine is cancelled during
            // the hide, onDismissal is never called.
            onDismissal()
        }
    })
}
