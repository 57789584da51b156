package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.shimmers.ArticleViewShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailState
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

// Body of the article view: a shimmer while the article loads, then the empty-article
// message or the article title, the HTML description and the feedback card once it is
// connected and the content height is known.
@Composable
private fun ArticleViewContent(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    openedDirectly: Boolean,
    uiState: ArticleDetailState,
    paddingValues: PaddingValues,
    isConnected: MutableState<Boolean>,
    isArticleInValid: MutableState<Boolean>,
    contentHeight: MutableState<Float>,
    isMobile: Boolean,
    isArticleLiked: State<Boolean>,
    isArticleDisLiked: State<Boolean>,
    showSheet: MutableState<Boolean>,
    showDialog: MutableState<Boolean>
) {
    // Keyed on Unit, so this runs once when the content enters composition, not on each
    // recomposition. The connection observer is registered once, and the article is fetched here
    // only when the page was not opened directly.
    LaunchedEffect(Unit) {
        articleDetailViewModel.observeConnection(
            context = context, onNetworkChange = { isConnected.value = it })
        if (!openedDirectly) {
            articleDetailViewModel.getArticleDetails()
        }
    }

    // Binding uiState to a local lets each branch smart-cast it to its concrete state.
    when (val state = uiState) {
        is ArticleDetailState.ArticleDetailLoadingState -> {
            // A placeholder shows while the article is loading.
            ArticleViewShimmer()
        }

        is ArticleDetailState.ArticleDetailLoadedState -> {
            // This is recomputed on every recomposition in the loaded state. A null article or a
            // null or empty title both count as invalid.
            isArticleInValid.value = state.articleData?.title.isNullOrEmpty()
            if (isArticleInValid.value) {
                Column(
                    modifier = Modifier
                        .padding(paddingValues = paddingValues)
                        .fillMaxSize()
                        .background(BoldDeskTheme.colors.primaryBackgroundColor),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.no_articles_found),
                        style = MaterialTheme.typography.bodyLarge.copy(color = BoldDeskTheme.colors.textSecondaryColor),
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                // The page scrolls as a whole, so the title, the HTML content and the feedback
                // card scroll together.
                Column(
                    modifier = Modifier
                        .padding(paddingValues = paddingValues)
                        .fillMaxSize()
                        .background(BoldDeskTheme.colors.backgroundColor)
                        .verticalScroll(rememberScrollState())
                ) {
                    // Display the title with appropriate styling
                    Text(
                        text = state.articleData?.title ?: "",
                        modifier = Modifier.padding(16.dp),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            color = BoldDeskTheme.colors.textSecondaryColor,
                            fontSize = FontSize.xxlarge,
                            fontWeight = FontWeight.W600,
                            lineHeight = LineHeight.heightDXS
                        )
                    )

                    // Display the HTML content in a WebView
                    HtmlWebViewScreen(
                        html = state.articleData?.description.toString(),
                        onHeightChanged = remember { { height -> contentHeight.value = height } })

                    // Display the feedback view if connected, height is fetched and the user has not given any feedback.
                    if (isConnected.value && contentHeight.value > 0f) {
                        // Once the article is either liked or disliked, the card is not shown
                        // again.
                        if (!isArticleLiked.value && !isArticleDisLiked.value) {
                            // The lambdas are remembered with keys, so FeedbackCardView gets the
                            // same instances across recompositions. They are rebuilt only when the
                            // view model or isMobile changes.
                            FeedbackCardView(
                                submitLike = remember(articleDetailViewModel) {
                                    { articleDetailViewModel.updateLikeValueForFeedBack() }
                                },
                                showFeedbackPage = remember(isMobile) {
                                    {
                                        // Phones open the feedback page as a bottom sheet; other
                                        // devices open it as a dialog.
                                        if (isMobile)
                                            showSheet.value = true
                                        else
                                            showDialog.value = true
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
