/*
 * Wraps an HTML fragment in a full page whose text and background colors follow the current theme,
 * and shows it in a WebView embedded through AndroidView. HtmlWebViewScreen builds the wrapped
 * document on each recomposition and passes it to htmlWebViewScreenUpdate, while
 * htmlWebViewScreenFactory creates the view. StickyBottomActionsBar draws a themed BottomAppBar
 * and hands its row scope, like/dislike/comment callbacks and state flags to
 * stickyBottomActionsBarContent.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.customLightColorScheme

// Renders the given HTML fragment inside a themed page in a WebView.
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun HtmlWebViewScreen(
    htmlString: String,
) {
    // Light mode is detected by equality with customLightColorScheme, so any other color scheme
    // takes the dark branch.
    val isLightTheme = BoldDeskTheme.colors == customLightColorScheme

    val fontFamily = R.font.inter_regular

    val textColor: String
    val bodyBackgroundColor: String

    // Both values are inserted as raw CSS strings; for example, light mode yields body color
    // #000000 on background #FFFFFF.
    if (isLightTheme) {
        textColor = "#000000" // set the text color according to the theme requirements
        bodyBackgroundColor = "#FFFFFF" // set background color according to the theme requirements
    } else {
        textColor = "#FFFFFF"
        bodyBackgroundColor = "transparent" // transparent will help to set it according to the theme
    }

    // The fragment is inserted unescaped, so its tags render as markup; the styles shrink images,
    // iframes and videos to the page width and center them, and the viewport tag turns off user
    // zoom.
    val modifiedHtmlString = """
        <!DOCTYPE html>
        <html>
        <head>
            <meta name="viewport" content="width=device-width, initial-scale=1.0, user-scalable=no">
            <style>
                body { 
                    margin: 0; 
                    padding: 0; 
                    font-family: '$fontFamily'; 
                    font-size: 16px;
                    color: $textColor; 
                    background-color: $bodyBackgroundColor;
                } 
                img, iframe, video { 
                    max-width: 100%; 
                    height: auto; 
                    display: block; 
                    margin-left: auto; 
                    margin-right: auto; 
                }
             
            </style>
        </head>
        <body>
            $htmlString
        </body>
        </html>
    """.trimIndent()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The update lambda is remembered per document string, so the same instance is reused
        // until the HTML or theme colors change.
        AndroidView(
            factory = { context ->
                htmlWebViewScreenFactory(context)
            },
            modifier = Modifier.fillMaxSize(),
            update = remember(modifiedHtmlString) {
                {
                        webView ->
                    htmlWebViewScreenUpdate(modifiedHtmlString, webView)
                }
            },
        )
    }
}

/**
 * Arguments go out in pairs: the like callback and flag, then the dislike callback and flag, then
 * the comment callback; both flags default to false.
 */
@Composable
fun StickyBottomActionsBar(
    onLikeClicked: () -> Unit,
    onDislikeClicked: () -> Unit,
    onCommentClicked: () -> Unit,
    isArticleLiked: Boolean = false,
    isArticleDisLiked: Boolean = false
) {

    val primaryBackgroundColor = BoldDeskTheme.colors.primaryBackgroundColor
    val textSecondaryColor = BoldDeskTheme.colors.textSecondaryColor
    BottomAppBar(
        containerColor = primaryBackgroundColor, contentColor = textSecondaryColor,
        tonalElevation = 4.dp
    ) {
        stickyBottomActionsBarContent(
            this,
            onLikeClicked,
            isArticleLiked,
            onDislikeClicked,
            isArticleDisLiked,
            onCommentClicked,
        )
    }
}
