/*
 * Shows an article's detail screen: a shimmer placeholder while loading, then the title and the
 * HTML body rendered in a WebView. ArticleViewPageNetworkContent places ArticleDetailContent
 * inside NetworkWrapper. ArticleDetailContent starts a one-time fetch through the view model and
 * redraws from the ArticleDetailState it is given. The body passes through HtmlWebViewScreen,
 * which widens images to the screen width before the WebView loads the markup.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.evdevex.bolddeskmobileSDK.shimmers.ArticleViewShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailState
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

//
// HTML Web View Screen for showing formatted content
//

@Composable
fun HtmlWebViewScreen(htmlString: String) {
    val context = LocalContext.current

    var modifiedHtmlString = htmlString

    // Every img tag gets an inline style that sets its width to the screen width and scales its
    // height to keep the aspect ratio, so pictures fit the view.
    if (modifiedHtmlString.contains("<img")) {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthInPx = displayMetrics.widthPixels
        // Int divided by the Float density gives the width in dp, which is used as the CSS pixel
        // value; for example, 1080 px at density 2.75 gives 392.72727.
        val screenWidthInDp = screenWidthInPx / displayMetrics.density

        modifiedHtmlString = modifiedHtmlString.replace(
            "<img",
            """<img style="width: ${screenWidthInDp}px;height: auto;object-fit: contain;" """
        )
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The factory builds and configures the WebView once, while update runs on each
        // recomposition and reloads the current modified HTML.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.javaScriptEnabled = true
                    settings.loadWithOverviewMode = true
                    settings.setSupportZoom(true)
                    settings.builtInZoomControls = true
                    settings.displayZoomControls = false
                    setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    settings.minimumFontSize = 14
                }
            },
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            update = { webView ->
                webView.loadDataWithBaseURL(null, modifiedHtmlString, "text/html", "UTF-8", null)
            }
        )
    }
}

@Composable
private fun ArticleDetailContent(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    uiState: ArticleDetailState,
    paddingValues: PaddingValues,
    isConnected: MutableState<Boolean>
) {
    // Keyed on Unit, the fetch runs once when this content enters composition, and only if the
    // device is connected at that moment; later changes to isConnected don't start it again.
    LaunchedEffect(Unit) {
        if (isConnected.value) {
            articleDetailViewModel.getArticleDetails(context)
        }
    }

    when (uiState) {
        is ArticleDetailState.ArticleDetailLoadingState -> {
            ArticleViewShimmer()
        }
        is ArticleDetailState.ArticleDetailLoadedState -> {
            Column(
                modifier = Modifier.padding(paddingValues).background(BoldDeskTheme.colors.backgroundColor),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A missing article title shows as an empty string.
                Text(
                    text = uiState.articleData?.title ?: "",
                    modifier = Modifier.padding(16.dp),
                    style = MaterialTheme.typography.bodyLarge.copy(
                        color = BoldDeskTheme.colors.textSecondaryColor,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.W600,
                        lineHeight = LineHeight.heightDXS
                    )
                )
                // The view model fills in the description field, which is passed as the HTML body.
                HtmlWebViewScreen(uiState.articleData?.description ?: "")
            }
        }
    }
}

@Composable
private fun ArticleViewPageNetworkContent(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    uiState: ArticleDetailState,
    isConnected: MutableState<Boolean>,
    paddingValues: PaddingValues
) {
    // The article content is passed to NetworkWrapper as its composable lambda.
    NetworkWrapper {
        ArticleDetailContent(context, articleDetailViewModel, uiState, paddingValues, isConnected)
    }
}
