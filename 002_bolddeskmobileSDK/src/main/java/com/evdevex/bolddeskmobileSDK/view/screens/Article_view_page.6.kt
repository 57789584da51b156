/*
 * Builds the top and bottom bars of the knowledge-base article page in Jetpack Compose. The caller
 * owns every state holder. The bottom bar reads the like and dislike flags from them and sets the
 * caller's sheet or dialog flags to open feedback. A like goes straight to ArticleDetailViewModel.
 * The bottom bar is composed only while the connectivity flag is true.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

// Helpers that read and write the page's state holders.
private fun isSheetShown(showSheet: MutableState<Boolean>): Boolean = showSheet.value

/**
 * Writing the value recomposes any composable that read this state, which is how the caller's
 * sheet becomes visible.
 */
private fun setSheetShown(showSheet: MutableState<Boolean>, value: Boolean) {
    showSheet.value = value
}

private fun isDialogShown(showDialog: MutableState<Boolean>): Boolean = showDialog.value

private fun setDialogShown(showDialog: MutableState<Boolean>, value: Boolean) {
    showDialog.value = value
}

private fun isApiCallLoading(isApiCallLoading: State<Boolean>): Boolean =
    isApiCallLoading.value

private fun isArticleLiked(isArticleLiked: State<Boolean>): Boolean = isArticleLiked.value
private fun isArticleDisLiked(isArticleDisLiked: State<Boolean>): Boolean =
    isArticleDisLiked.value

private fun isConnected(isConnected: MutableState<Boolean>): Boolean = isConnected.value

/**
 * This is internal, unlike the other helpers, so code elsewhere in the module can update the flag
 * that gates the bottom bar.
 */
internal fun setConnected(isConnected: MutableState<Boolean>, value: Boolean) {
    isConnected.value = value
}

@Composable
private fun ArticleTopBar(navController: NavController) {
    // Back pops one navigation entry. The action button is hidden, so its empty handler never
    // runs.
    CommonAppBar(title = stringResource(R.string.KbText), onActionClick = {}, showAction = false, onBackClick = {
        navController.popBackStack()
    })
}

@Composable
private fun ArticleBottomBar(
    articleDetailViewModel: ArticleDetailViewModel,
    isMobile: Boolean,
    isConnected: MutableState<Boolean>,
    isArticleLiked: State<Boolean>,
    isArticleDisLiked: State<Boolean>,
    showSheet: MutableState<Boolean>,
    showDialog: MutableState<Boolean>
) {
    // When offline the bar is not composed at all, so neither like nor dislike can be triggered.
    if (isConnected(isConnected)) {
        // Reading the flags during composition makes a change to either one recompose the bar with
        // the new selection.
        val isLiked = isArticleLiked(isArticleLiked)
        val isDisliked = isArticleDisLiked(isArticleDisLiked)

        StickyBottomActionsBar(
            onLike = {
                articleDetailViewModel.updateLikeValueForFeedBack()
            },
            onDislike = {
                // Feedback opens as a bottom sheet on phones and as a dialog otherwise
                if (isMobile) {
                    setSheetShown(showSheet, true)
                } else {
                    setDialogShown(showDialog, true)
                }
            },
            onShare = {

            },
            isLiked = isLiked,
            isDisliked = isDisliked
        )
    }
}
