package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import android.view.MotionEvent
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import com.evdevex.bolddeskmobileSDK.BoldDeskSupportSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailState
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ArticleViewPageBody(
    openedDirectly: Boolean,
    permissionLoaded: Boolean,
    hasPermission: Boolean,
    permissionDenied: MutableState<Boolean>,
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    uiState: ArticleDetailState,
    isConnected: MutableState<Boolean>,
    isArticleInValid: MutableState<Boolean>,
    contentHeight: MutableState<Float>,
    isMobile: Boolean,
    isArticleLiked: State<Boolean>,
    isArticleDisLiked: State<Boolean>,
    showSheet: MutableState<Boolean>,
    showDialog: MutableState<Boolean>,
    paddingValues: PaddingValues,
) {
    // Denied only when the article was opened directly and not from the chat SDK. Waiting for
    // permissionLoaded keeps the denied page from showing before the permission result arrives,
    // while permissionDenied can force it at any time.
    if (!BoldDeskSupportSDK.isFromChatSDK() && ((openedDirectly && permissionLoaded && !hasPermission) || (openedDirectly && permissionDenied.value))) {
        // Show "Access Denied" if the user is unauthorized for this article
        AccessDeniedPage(
            stringResource(R.string.homePageWarningText)
        )
    } else {
        // Show the normal article view
        NetworkWrapper {
            ArticleViewPageContent(
                context,
                articleDetailViewModel,
                openedDirectly,
                uiState,
                paddingValues,
                isConnected,
                isArticleInValid,
                contentHeight,
                isMobile,
                isArticleLiked,
                isArticleDisLiked,
                showSheet,
                showDialog
            )
        }
    }
}

// Default height callback: ignores the reported height.
private val onHeightChanged: (Float) -> Unit = { }

@Suppress("SetJavaScriptEnabled")
private fun createHtmlWebView(
    context: Context,
    webViewHeight: MutableState<Float>,
    density: Density,
    onHeightChanged: (Float) -> Unit,
) = WebView(context).apply {
    with(settings) {
        javaScriptEnabled = true
        // With the wide viewport, the page is laid out at its own width and then zoomed out to fit
        // the screen.
        loadWithOverviewMode = true
        setSupportZoom(true)
        builtInZoomControls = true
        displayZoomControls = false
        // Resolves to the WebView, since WebSettings has no such method. A transparent background
        // lets the surrounding screen show through.
        setBackgroundColor(Color.Transparent.toArgb())
        // Text set below 14 is drawn at 14.
        minimumFontSize = 14
        domStorageEnabled = true
        useWideViewPort = true
        mediaPlaybackRequiresUserGesture = false
        // JavaScript runs on article HTML, so local file and content URIs stay unreachable from
        // it.
        allowFileAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        // An https page will not load any http resources.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        allowContentAccess  = false
    }
    isVerticalScrollBarEnabled = false
    webViewClient = HtmlWebViewClient(webViewHeight, density, onHeightChanged)
    // Stored per WebView and overwritten on each ACTION_DOWN.
    var startScrollY = 0f
    // Pin the vertical touch position to where the press started, so the web view itself does not scroll vertically
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startScrollY = event.y
            // Move, up and cancel events are given the y from the press, so only horizontal
            // movement and zoom reach the page. Vertical scrolling is then left to the enclosing
            // layout.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> event.setLocation(
                event.x,
                startScrollY
            )
        }
        // Returning false leaves the adjusted event to the WebView's own handling.
        false
    }
}

/**
 * Relative links and resources in the HTML resolve against refererString.
 */
private fun loadHtmlIntoWebView(refererString: String, modifiedHtmlString: String, webView: WebView) {
    // Load the modified HTML string
    webView.loadDataWithBaseURL(
        refererString,
        modifiedHtmlString,
        "text/html",
        "UTF-8",
        null
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DislikeSliderDragHandle(
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismissal: () -> Unit,
) {
    // Keyed on all three inputs, so the lambda is rebuilt only when one of them changes.
    val onDragHandleClick: () -> Unit = remember(scope, sheetState, onDismissal) {
        {
            scope.launch { hideDislikeSheet(sheetState, onDismissal) }
        }
    }
    CommonWidgets.BottomSheetDragHandle(onDragHandleClick)
}

// Content of the dislike bottom sheet.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.DislikeSliderSheetContent(
    showSheet: Boolean,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    sheetState: SheetState
) {
    SliderContent(showSheet, onDismissal, articleDetailViewModel, sheetState)
}

private fun getSelectedFeedbackMessages(state: MutableState<List<String>>) = state.value
private fun setSelectedFeedbackMessages(state: MutableState<List<String>>, value: List<String>) { state.value = value }

private fun getCommentText(state: MutableState<String>) = state.value
private fun setCommentText(state: MutableState<String>, value: String) { state.value = value }

private fun getEmailText(state: MutableState<String>) = state.value
private fun setEmailText(state: MutableState<String>, value: String) { state.value = value }

private fun getCanContactUser(state: MutableState<Boolean>) = state.value
private fun setCanContactUser(state: MutableState<Boolean>, value: Boolean) { state.value = value }
