/*
 * Builds the detail screen for one article and wires it to an ArticleDetailViewModel created from
 * the article id and name. The view model supplies UI state plus three flows for request loading,
 * liked and disliked, which are collected here and passed to the top bar, bottom bar and content.
 * One-shot UI events from the view model are collected once for the page's lifetime. While a
 * request runs, a dimmed overlay with a spinner covers the whole screen.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.services.NetworkMonitor
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

// Article view page: sets up its view model, state, scaffold, loading overlay and dismiss handling.
@Composable
fun ArticleViewPage(
    navController: NavController,
    articleId: Int,
    articleName: String
) {
    val factory = ArticleDetailViewModel.ArticleDetailViewModelFactory(articleId, articleName)
    // viewModel() returns the same instance across recompositions for this owner, so the factory
    // arguments only apply when the view model is first created.
    val viewModel: ArticleDetailViewModel = viewModel(factory = factory)
    val uiState = viewModel.articleDetailUIState
    val context = LocalContext.current
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // Both flags are remembered, so they survive recomposition; the bottom bar and the dislike
    // widget share the same instances.
    val showSheet = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    // collectAsState turns each flow into Compose state, so the overlay and the like controls
    // recompose when the view model emits.
    val isApiCallLoading = viewModel.isApiCallLoading().collectAsState()
    val isArticleLiked = viewModel.isArticleLiked().collectAsState()
    val isArticleDisLiked = viewModel.isArticleDisLiked().collectAsState()
    val feedBackSuccessMessage = stringResource(R.string.feedbackSubmittedText)
    val somethingWrongText = stringResource(R.string.somethingWentWrong)
    // Connectivity is read once, on first composition, and held in state shared by the bottom bar
    // and content.
    val isConnected = remember { mutableStateOf(NetworkMonitor.isConnected(context)) }

    // Keyed on Unit, this collection starts once and is cancelled only when the page leaves
    // composition, so recomposition never adds a second collector.
    LaunchedEffect(Unit) {
        viewModel.uiEvent.collect(ArticleUiEventCollector(context,somethingWrongText,feedBackSuccessMessage))
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Scaffold(topBar = { ArticleTopBar(navController) },
            bottomBar = { ArticleBottomBar(viewModel, isMobile, isConnected, isArticleLiked, isArticleDisLiked, showSheet, showDialog) },
            content = { paddingValues ->
                ArticleContent(context, viewModel, uiState, isConnected, paddingValues)
            })

        // Drawn after the Scaffold in the same Box, so it sits on top.
        if (isLoading(isApiCallLoading)) {
            // Overlay that swallows touches while a request is running
            Box(modifier = Modifier.fillMaxSize().background(BoldDeskTheme.colors.borderSecondaryColor.copy(alpha = 0.7f)).pointerInput(Unit,ConsumeTouchHandler).clickable(enabled = false) {}, contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = BoldDeskTheme.colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }
    // The dismiss lambda clears the sheet flag on mobile and the dialog flag otherwise.
    DislikeSliderWidget(
        isSheetShown(showSheet),
        isDialogShown(showDialog),
        { if (isMobile) setSheetShown(showSheet, false) else setDialogShown(showDialog, false) },
        viewModel
    )
}
