/*
 * Shows one knowledge base article and collects like or dislike feedback on it. ArticleViewPage
 * gets an ArticleDetailViewModel, works out from the loaded settings whether the article may be
 * shown, and hands its state holders to ArticleViewPageBody. That body shows either the access
 * denied page or ArticleViewContent inside NetworkWrapper. ArticleViewContent renders the title
 * and passes the description HTML to HtmlWebViewScreen, whose reported height gates the feedback
 * card. A like goes to the view model, while a dislike opens a bottom sheet on mobile or a dialog
 * elsewhere; both forms keep their fields in MutableState holders and send them through
 * updateDisLikeValueForFeedBack.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.evdevex.bolddeskmobileSDK.BoldDeskSDK
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.GeneralSettingManager
import com.evdevex.bolddeskmobileSDK.models.UserInfoManager
import com.evdevex.bolddeskmobileSDK.services.NetworkMonitor
import com.evdevex.bolddeskmobileSDK.shimmers.ArticleViewShimmer
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.customLightColorScheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButton
import com.evdevex.bolddeskmobileSDK.utils.GetOutlinedButtonWithIcon
import com.evdevex.bolddeskmobileSDK.utils.NetworkWrapper
import com.evdevex.bolddeskmobileSDK.utils.ResponsiveDeviceInfo
import com.evdevex.bolddeskmobileSDK.utils.ToastManager
import com.evdevex.bolddeskmobileSDK.utils.ToastType
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.DynamicFormWidgets
import com.evdevex.bolddeskmobileSDK.view.widgets.TabletCenterAppBar
import com.evdevex.bolddeskmobileSDK.viewmodel.ApplicationInfoViewModel
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailState
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Entry composable for the article screen. When openedDirectly is true and the page is not running
 * inside the chat SDK, it runs the init call and waits for the settings check before loading the
 * article itself. Otherwise the load is left to ArticleViewContent.
 */
@Composable
fun ArticleViewPage(
    navController: NavController,
    articleId: Int,
    articleName: String,
    openedDirectly: Boolean = false
) {
    // viewModel() builds through the factory only when the current ViewModelStoreOwner has no
    // ArticleDetailViewModel yet. A later call in the same owner returns the existing instance,
    // with the articleId and articleName it was first built with.
    val articleDetailViewModel: ArticleDetailViewModel = viewModel(
        factory = ArticleDetailViewModel.ArticleDetailViewModelFactory(
            articleId,
            articleName
        )
    )
    // The view model exposes this as a state property, so a change recomposes the page; it is
    // passed down so ArticleViewContent can switch between shimmer and content.
    val uiState = articleDetailViewModel.articleDetailUIState
    val context = LocalContext.current
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // showSheet drives the dislike bottom sheet on mobile and showDialog drives the dislike dialog
    // elsewhere. The dislike button sets only one of them, chosen by isMobile, and onDismiss below
    // clears the same one.
    val showSheet = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    // These flows are collected as Compose state, so a change in the view model recomposes the
    // loading overlay and the feedback card.
    val isApiCallLoading = articleDetailViewModel.isApiCallLoading.collectAsState()
    val isArticleLiked = articleDetailViewModel.isArticleLiked.collectAsState()
    val isArticleDisLiked = articleDetailViewModel.isArticleDisLiked.collectAsState()
    // The strings are resolved here, during composition, because the event collector below runs in
    // a coroutine where stringResource cannot be called.
    val feedBackSuccessMessage = stringResource(id = R.string.feedbackSubmittedText)
    val somethingWrongText = stringResource(id = R.string.somethingWentWrong)
    // Network state is sampled once, when the page first composes. The holder is then handed to
    // ArticleViewContent and checkNetworkAndLoad, and the feedback card reads it.
    var isConnected = remember { mutableStateOf(NetworkMonitor.isConnected(context)) }
    val isArticleInValid = remember { mutableStateOf(false) }
    // Stays 0 until HtmlWebViewScreen reports a height. The feedback card is shown only once it is
    // above 0, so the card never appears before the page has been measured.
    var contentHeight = remember { mutableStateOf(0f) }
    val appInfoModel: ApplicationInfoViewModel = viewModel()
    // Reading .value here subscribes this composition to the flag, so the LaunchedEffect keyed on
    // permissionLoaded restarts when the settings finish loading.
    val permissionLoaded: Boolean = appInfoModel.hasLoadedGeneralSettings.value
    val visiblityId = GeneralSettingManager.settings?.knowledgeBase?.visiblityOptionId
    // Traced cases: with no settings loaded the comparison is null == true, which is false, so
    // hasPermission is false. With the knowledge base enabled and a visibility id of null or 1 it
    // is true. With id 2 it is true only when BoldDeskSDK.isLoggedIn returns true.
    val hasPermission = GeneralSettingManager.settings?.knowledgeBase?.isKBEnabled == true &&
            (visiblityId == null || visiblityId!= 2 || BoldDeskSDK.isLoggedIn(context))
    // Only a failed init call sets this. Once set, it shows the access denied page even before any
    // settings have arrived.
    val permissionDenied = remember { mutableStateOf(false) }

    // Keyed on openedDirectly, so the init call runs once per entry and runs again only if that
    // argument changes. Inside the chat SDK the init call is skipped, and the next effect loads
    // the article without a permission check.
    LaunchedEffect(openedDirectly) {
        if (openedDirectly && !BoldDeskSDK.isFromChatSDK) {
            BoldDeskSDK.getInitApiCall(
                context,
                AppConstants.APPID,
                AppConstants.brandUrl,
                success = {
                    appInfoModel.loadAppInfo()
                },
                failure = { permissionDenied.value = true }
            )
        }
    }
    // Runs on first composition and again whenever permissionLoaded changes. Example: opened
    // directly outside the chat SDK, the first run finds permissionLoaded false and does nothing.
    // Once loadAppInfo has run and the flag turns true, the rerun loads the article if
    // hasPermission holds. The dataLoaded check stops a second load if the effect runs again.
    LaunchedEffect(permissionLoaded) {
        if (openedDirectly && !articleDetailViewModel.dataLoaded.value) {
            if (BoldDeskSDK.isFromChatSDK || (permissionLoaded && hasPermission)) {
                articleDetailViewModel.loadInitialData()
            }
        }
    }

    // Keyed on Unit, so a single collector runs for as long as the page stays composed and is
    // cancelled when the page leaves composition.
    LaunchedEffect(Unit) {
        articleDetailViewModel.uiEvent.collect(
            ArticleDetailEventCollector(context, somethingWrongText, feedBackSuccessMessage)
        )
    }

    // The loading overlay below is drawn after the Scaffold in the same Box, so while a request
    // runs it covers both the top bar and the body.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Scaffold(
            topBar = {
                ArticleViewTopBar(navController, context)
            },
            content = { paddingValues ->
                ArticleViewPageBody(openedDirectly, permissionLoaded, hasPermission, permissionDenied, context, articleDetailViewModel, uiState, isConnected, isArticleInValid, contentHeight, isMobile, isArticleLiked, isArticleDisLiked, showSheet, showDialog, paddingValues)
            }
        )

        // Dimmed overlay that swallows touches while a request is running
        if (isApiCallLoading.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(BoldDeskTheme.colors.borderSecondaryColor.copy(alpha = 0.7f))
                    .pointerInput(Unit) { }
                    .clickable(enabled = false, onClick = {}),

                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = BoldDeskTheme.colors.accentColor,
                    strokeWidth = 5.dp
                )
            }
        }
    }

    // Remembered per isMobile, so the lambda clears whichever flag that device type uses, the same
    // flag the dislike button set.
    val onDismiss: () -> Unit = remember(isMobile) {
        {
            when {
                isMobile -> showSheet.value = false
                else -> showDialog.value = false
            }
        }
    }
    // The sheet and the dialog that this shows open in their own windows, so placing the call
    // after the Box does not change where they appear.
    DislikeSliderWidget(
        showSheet.value,
        showDialog.value,
        onDismiss,
        articleDetailViewModel
    )
}

/**
 * Renders the article HTML in a WebView, styled with the bundled CSS and the current theme.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun HtmlWebViewScreen(
    htmlString: String,
    onHeightChanged: ((Float) -> Unit)? = {},
) {
    val context = LocalContext.current
    val webViewHeight = remember { mutableStateOf(0.dp) }
    // Compares the whole scheme object, so only colors equal to customLightColorScheme count as
    // light. Any other scheme gets the dark page theme, a transparent body and the e-dark-mode
    // class.
    val isLightTheme = BoldDeskTheme.colors == customLightColorScheme
    val density = LocalDensity.current

    val bodyBackgroundColor = if (isLightTheme) "#FFFFFF" else "transparent"
    val theme = if (isLightTheme) "light" else "dark"
    val darkModeClass = if (isLightTheme) "" else "e-dark-mode"

    // customCss output comes after the bundled CSS inside the same style tag, so for rules of
    // equal specificity its body, iframe and media rules win.
    val localCssStyles = customCss(bodyBackgroundColor)
    val css = loadLocalCss()

    // Used as the base URL when the HTML is loaded, so relative links in the article, such as an
    // image path like images/a.png, resolve under this https origin built from the package name.
    val refererString = "https://${context.packageName}"

    // The article HTML is inserted unchanged into the description div. The data-bs-theme attribute
    // and the body classes switch the bundled styles between light and dark.
    val modifiedHtmlString = """
        <!DOCTYPE html>
            <html lang="en" data-bs-theme="$theme">
            <head>
                <meta charset="utf-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <style>
                    $css
                    $localCssStyles
                </style>
                <link rel="stylesheet" href="https://fonts.googleapis.com/css2?family=Inter:wght@100;200;300;400;500;600;700;800;900&display=swap">
                <link rel="stylesheet" href="https://fonts.gstatic.com/s/roboto/v47/KFO7CnqEu92Fr1ME7kSn66aGLdTylUAMa3yUBA.woff2">
                <link rel="stylesheet" href="https://fonts.gstatic.com/s/inter/v20/UcC73FwrK3iLTeHuS_nVMrMxCp50SjIa1ZL7.woff2">
                <link rel="stylesheet" href="https://fonts.googleapis.com/css2?family=Inter:wght@100;200;300;400;500;600;700;800;900&display=swap">
            </head>
            <body class="articles-description-container article-description-content-overwrite pt-10 $darkModeClass">
                <div id="article-description" class="article-description toastui-editor-contents">
                    $htmlString
                </div>
            </body>
        </html>
    """.trimIndent()

    AndroidView(
        factory = {
            WebView(it).apply {
                // This is a static switch, so it turns off remote debugging of page contents for
                // every WebView in the process, not only this one.
                WebView.setWebContentsDebuggingEnabled(false)
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                // JavaScript stays on because both the height measurement in onPageFinished and
                // the AndroidInterface bridge need it. Storage, database, file access and
                // script-opened windows are turned off, and LOAD_NO_CACHE makes every load skip
                // the HTTP cache.
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = false
                    databaseEnabled = false
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    allowFileAccess = false
                    allowFileAccessFromFileURLs = false
                    allowUniversalAccessFromFileURLs = false
                    javaScriptCanOpenWindowsAutomatically = false
                }
                scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

                // Page script calls this with a height in physical pixels, and dividing by the
                // density converts it to dp. Example at density 2.625: 2100px gives 800dp. If that
                // differs from the stored height by more than 1, the stored height becomes 820dp
                // and 820 is reported, which is the same 20 that onPageFinished adds.
                addJavascriptInterface(JavaScriptInterface { height ->
                    val dpHeight = (height / density.density)
                    if (kotlin.math.abs(webViewHeight.value.value - dpHeight) > 1f) {
                        webViewHeight.value = (dpHeight + 20).dp
                        onHeightChanged?.invoke(dpHeight + 20)
                    }
                }, "AndroidInterface")

                // Each WebView gets its own client, which measures the page once loading ends and
                // decides what happens to every navigation the article tries to make.
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Trigger a single, clean height measurement
                        view?.evaluateJavascript(
                            "(function() { return document.documentElement.scrollHeight; })();"
                        ) { result ->
                            try {
                                val height = result?.toFloat() ?: 0f
                                // The script result comes back as a JSON string. A value like
                                // "1600" parses, but "null" or a non-number throws, and the catch
                                // keeps the previous height. The height is in CSS pixels,
                                // which already match dp.
                                webViewHeight.value = (height + 20).dp
                                // The reported value becomes contentHeight in ArticleViewContent,
                                // so the first successful measurement is what lets the feedback
                                // card appear. Example: a result of "1600" reports 1620.
                                onHeightChanged?.invoke(height + 20)
                            } catch (_: Exception) {}
                        }
                    }

                    // Returning true tells the WebView that the app handled the link, so the
                    // WebView does not load it. Returning false lets the WebView load the URL
                    // itself. A null request or URL returns false.
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        val url = request?.url ?: return false
                        // Lowercased with Locale.ROOT so that the set lookups below ignore case;
                        // for example "MAILTO" and "Tel" are compared as "mailto" and "tel".
                        val scheme = url.scheme?.lowercase(Locale.ROOT)

                        // 1. Handle Allowed Script Schemes (e.g., custom deep links)
                        if (scheme in ALLOWED_SCRIPT_SCHEMES) {
                            Log.d("WebView", "Allowed script scheme detected: $scheme")
                            // A javascript link is logged and consumed, so the WebView does not
                            // run its script as a navigation.
                            return true
                        }

                        // 2. Handle Email Links
                        if (scheme == "mailto") {
                            try {
                                // ACTION_SENDTO with the mailto URI is aimed only at mail apps.
                                // resolveActivity checks that one exists before starting it, so on
                                // a device without one the link only logs a warning.
                                val emailIntent = Intent(Intent.ACTION_SENDTO, url).apply {
                                    data = url
                                }

                                if (emailIntent.resolveActivity(view!!.context.packageManager) != null) {
                                    view.context.startActivity(emailIntent)
                                } else {
                                    Log.w("WebView", "No email client installed to handle mailto link.")
                                }
                            } catch (e: Exception) {
                                Log.w("WebView", "Error launching email intent: ${e.message}")
                            }
                            // Every mailto link is consumed whether or not a mail app opened, so
                            // the WebView never tries to load it.
                            return true
                        }

                        // 3. Handle HTTP/HTTPS Links
                        else if (scheme == "http" || scheme == "https") {
                            try {
                                // Opens the link in a Custom Tab over the app. If that throws, for
                                // example when no activity can handle it, the catch falls back to
                                // a plain ACTION_VIEW intent, and a failure there is only logged.
                                val customTabsIntent = CustomTabsIntent.Builder().build()
                                customTabsIntent.launchUrl(view!!.context, url)
                            } catch (e: Exception) {
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, url)
                                    view?.context?.startActivity(intent)
                                } catch (ex: Exception) {
                                    Log.w("WebView", "Error launching URL: ${ex.message}")
                                }
                            }
                            // http and https links also always return true, so the article WebView
                            // itself never navigates away from the loaded article.
                            return true
                        }

                        // 4. Handle All Other Schemes (tel, sms, ftp, etc.) and Known Malicious Schemes
                        // Block known malicious schemes and any unknown app-specific schemes for safety.
                        if (scheme in BLOCKED_APP_SCHEMES) {
                            // A listed scheme such as "tel" or "intent" shows a short toast and is
                            // consumed. A scheme in neither set, for example "geo", falls through
                            // to false, and the WebView handles it itself.
                            view?.let { Toast.makeText(it.context, BOLDDESK_BLOCKED_APP_SCHEMES_MESSAGE, Toast.LENGTH_SHORT).show() }
                            return true
                        }

                        return false
                    }
                }
                // The surrounding Column does the scrolling and the height reports size the
                // WebView to its content, so the WebView's own scroll bars and overscroll effect
                // are turned off.
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        },
        modifier = Modifier.padding(16.dp),
        update = { webView ->
            webView.apply {
                // Reloads the full document with the package origin as base URL and no history
                // URL. Each load fires onPageFinished again, which runs a fresh height
                // measurement.
                loadDataWithBaseURL(
                    refererString,
                    modifiedHtmlString,
                    "text/html", "utf-8", null
                )
            }
        }
    )
}

// Schemes whose links the article page swallows, and schemes it refuses with a toast.
private val ALLOWED_SCRIPT_SCHEMES = setOf("javascript")
/**
 * Entries must stay lowercase, because shouldOverrideUrlLoading compares them against the
 * lowercased scheme.
 */
private val BLOCKED_APP_SCHEMES = setOf("intent", "file", "content", "data", "tel", "sms", "ftp")
/**
 * A fixed English string that the toast in shouldOverrideUrlLoading shows as it is, without
 * reading it from resources.
 */
private const val BOLDDESK_BLOCKED_APP_SCHEMES_MESSAGE = "This link can't be opened here."

// Bridge the page script calls as AndroidInterface.updateContentHeight(px).
private class JavaScriptInterface(private val onHeight: (Float) -> Unit) {
    /**
     * The annotation exposes this method to page script through the AndroidInterface name; without
     * it, the script's call to updateContentHeight finds no method.
     */
    @JavascriptInterface
    fun updateContentHeight(height: Float) = onHeight(height)
}

/** Loads the bundled CSS assets and joins them into one style sheet; missing files are skipped. */
@Composable
fun loadLocalCss(): String {
    val context = LocalContext.current
    val assetManager = context.assets
    // The files are joined in this order, so when two sheets set the same property with equal
    // specificity, the later file in the list wins.
    val cssFiles = listOf(
        "articleDetails.min.css",
        "bds_kb_29_2_4.min.css",
        "bold-chat-widget.css",
        "bootstrap_5_3_2_v1.min.css",
        "google-font-apis.min.css",
        "highlightjs.min.css",
        "highlightjs_v1.min.css",
        "layout.min.css",
        "tui_edior_3.1.5_v1.min.css"
    )
    val combinedCSS = StringBuilder()
    for (file in cssFiles) {
        try {
            // use closes the stream and the reader even when reading throws. A missing asset
            // throws from open, lands in the catch and is skipped, so if no file is found the
            // result is an empty string.
            assetManager.open(file).use { inputStream ->
                val content = inputStream.bufferedReader().use { it.readText() }
                // A CSS comment naming the file goes before its text, which marks where each file
                // starts and keeps the joined sheet valid CSS.
                combinedCSS.append("\n/* --- $file --- */\n")
                combinedCSS.append(content)
            }
        } catch (e: Exception) {
            Log.w("CSSLoader", "Missing CSS file: $file")
        }
    }
    return combinedCSS.toString()
}

/**
 * Page CSS appended after the bundled sheets. The body background uses !important so that the
 * chosen white or transparent beats the bundled styles. Media are capped at 100% width with auto
 * height, so a 1200px wide image in a 360px page shrinks to 360px and keeps its aspect ratio.
 */
fun customCss(bgColor: String): String =
    """
        body { 
            margin: 0; 
            padding: 0; 
            background-color: $bgColor !important;
        } 
        iframe {
             display: block;
             width: 100%;
             max-width: 100%;
             height: auto;
             border: none;
        }
        img, video { 
             max-width: 100%; 
             height: auto; 
             display: block; 
             margin-left: auto; 
             margin-right: auto; 
        }
    """.trimIndent()

/**
 * Card asking whether the article helped, with like and dislike buttons. It only reports the taps
 * and leaves their effect to the caller. ArticleViewContent shows it only while neither the liked
 * flag nor the disliked flag is set.
 */
@Composable
internal fun FeedbackCardView(
    onLikeClicked: () -> Unit,
    onDislikeClicked: () -> Unit
) {

    // Phones get smaller inner padding, 12dp at the sides and 16dp at top and bottom, where other
    // devices get 20dp all round.
    val isPhone = ResponsiveDeviceInfo.isMobile()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(BoldDeskTheme.colors.feedbackCardBackgroundColor)
            .border(
                BorderStroke(
                    1.dp,
                    BoldDeskTheme.colors.feedbackCardBackgroundColor.copy(alpha = 0.5f)
                ),
                RoundedCornerShape(12.dp)
            )
            .padding(
                horizontal = if (isPhone) 12.dp else 20.dp,
                vertical = if (isPhone) 16.dp else 20.dp // Adjust vertical padding for mobile
            ),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.articleFeedbackText),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weighted spacers on both sides take equal shares of the free width, so the two
            // buttons sit centred with 12dp between them.
            Spacer(modifier = Modifier.weight(1f))

            GetOutlinedButtonWithIcon(
                title = stringResource(R.string.like),
                iconData = CustomIcons.LIKE,
                onClick = { onLikeClicked() },
                modifier = Modifier,
                useThemeColor = false
            )

            Spacer(modifier = Modifier.width(12.dp))

            GetOutlinedButtonWithIcon(
                title = stringResource(R.string.dislike),
                iconData = CustomIcons.DISLIKE,
                onClick = { onDislikeClicked() },
                modifier = Modifier,
                useThemeColor = false
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

// Shows the dislike categories in a bottom sheet on mobile devices, otherwise the feedback dialog when requested.
@SuppressLint("ConfigurationScreenWidthHeight")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DislikeSliderWidget(
    showSheet: Boolean = false,
    showDialog: Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel
) {
    // skipPartiallyExpanded makes the sheet open fully at once instead of stopping at a
    // half-height state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The drag handle uses this scope to run the suspending hide before dismissing.
    val coroutineScope = rememberCoroutineScope()

    // The sheet needs both showSheet and a mobile device; in every other case the dialog branch
    // runs, and it shows only when showDialog is set. Example: showSheet true on a tablet shows
    // nothing unless showDialog is also true.
    if (showSheet && ResponsiveDeviceInfo.isMobile()) {
        // Mobile devices: Use ModalBottomSheet
        ModalBottomSheet(
            onDismissRequest = { onDismissal() },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            shape = RoundedCornerShape(14.dp),
            containerColor = BoldDeskTheme.colors.backgroundColor,
            dragHandle = {
                DislikeSliderDragHandle(coroutineScope, sheetState, onDismissal)
            },
        ) {
            // Gets the non-null sheetState, so the form's buttons can animate the sheet away
            // before dismissing.
            DislikeSliderSheetContent(showSheet, onDismissal, articleDetailViewModel, sheetState)
        }
    } else if (showDialog) {
        FeedBackDialogWidget(showDialog, onDismissal, articleDetailViewModel)
    }

}

// Feedback sheet content: reason checkboxes, comment and email fields and the submit and cancel buttons.
@ExperimentalMaterial3Api
@Composable
fun SliderContent(
    showSheet : Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    sheetState: SheetState? = null
) {
    // Get the current context
    val context = LocalContext.current

    // Create a coroutine scope
    val scope = rememberCoroutineScope()

    // Determine if the device is mobile
    val isMobile = ResponsiveDeviceInfo.isMobile()

    // Remember the selected feedback messages
    val selectedFeedbackMessages = remember { mutableStateOf<List<String>>(emptyList()) }

    // Remember the comment text
    val commentText = remember { mutableStateOf("") }

    // Remember the email text
    val emailText = remember { mutableStateOf("") }

    // Remember if the user can be contacted
    val canContactUser = remember { mutableStateOf(false) }

    // Create a scroll state
    val scrollState = rememberScrollState()

    // Reset the form whenever the sheet visibility changes
    LaunchedEffect(showSheet) {
        // This block also runs on first composition, so the sheet form always opens empty. Any
        // later change of showSheet clears the typed text and the ticks.
        commentText.value = ""
        emailText.value = ""
        selectedFeedbackMessages.value = emptyList()
        canContactUser.value = false
    }


    Column(
        modifier = Modifier
            .padding(10.dp)
            .verticalScroll(scrollState)
            .fillMaxWidth()
    ) {

        Text(
            modifier = Modifier
                .padding(
                    start = 12.dp,
                    top = 0.dp,
                    end = 0.dp,
                    bottom = 16.dp
                )
                .fillMaxWidth(),
            text = stringResource(R.string.helpUsImproveThisPageText),
            style = MaterialTheme.typography.bodyLarge.copy(
                color = BoldDeskTheme.colors.textSecondaryColor,
                fontSize = FontSize.xlarge,
                fontWeight = FontWeight.W600
            ),
            textAlign = TextAlign.Start
        )

        // The localized labels double as the stored reason values, so the reasons sent follow the
        // display language.
        val dislikeReasons = listOf(
            stringResource(R.string.correctInAccurateText),
            stringResource(R.string.improveIllustrationsText),
            stringResource(R.string.fixTyposText),
            stringResource(R.string.needMoreInformationText),
            stringResource(R.string.outdatedCodeSamplesText)
        )

        for (reason in dislikeReasons) {
            // Each checkbox gets 0 as its index and the callback ignores it, so checkboxes are
            // told apart only by the reason each one captured.
            DynamicFormWidgets.CheckboxWidget(
                label = reason,
                checked = reason in selectedFeedbackMessages.value,
                index = 0,
                updateCallBack = { _, isChecked ->
                    val updatedList = selectedFeedbackMessages.value.toMutableList()
                    if (isChecked) {
                        // The change is made on a fresh copy, and the copy is then assigned, so
                        // the state receives a new list object and Compose sees the change;
                        // editing the old list in place and assigning it back would compare equal
                        // and trigger nothing.
                        updatedList.add(reason)
                    } else {
                        updatedList.remove(reason)
                    }
                    selectedFeedbackMessages.value = updatedList
                }
            )
        }

        Spacer(modifier = Modifier.height(10.dp))


        Box(modifier = Modifier.padding(horizontal = 6.dp)) {
            DynamicFormWidgets.TextFieldWidget(
                label = stringResource(R.string.comments),
                value = commentText.value,
                isMandatory = false,
                index = 0,
                updateCallBack = { _, value ->
                    commentText.value = value
                },
                placeholder = stringResource(R.string.enterText)
            )
        }

        Spacer(modifier = Modifier.height(if (isMobile) 10.dp else 24.dp))


        // The email field appears only when there is no auth token. This matches the check in
        // submitFeedback, which demands an email only from users without a token.
        if (AppConstants.authToken.isEmpty()) {
            Box(modifier = Modifier.padding(horizontal = 6.dp)) {
                DynamicFormWidgets.TextFieldWidget(
                    label = stringResource(R.string.emailAddressText),
                    value = emailText.value,
                    isMandatory = true,
                    index = 0,
                    updateCallBack = { _, value ->
                        emailText.value = value
                    },
                    placeholder = stringResource(R.string.enterText)
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
        }

        DynamicFormWidgets.CheckboxWidget(
            label = stringResource(R.string.canContactText),
            checked = canContactUser.value,
            index = 0,
            updateCallBack = { _, isChecked ->
                canContactUser.value = isChecked
            }
        )

        Spacer(modifier = Modifier.height(24.dp))


        // Buttons are drawn only on mobile. The dialog used on other devices builds its own form
        // with feedbackFormItem and puts its submit action in the top bar.
        if (isMobile) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 12.dp,
                        top = 0.dp,
                        end = 0.dp,
                        bottom = 16.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {

                // Submit appears once any reason is ticked or the comment has non-blank text.
                // Example: a comment of three spaces with no ticks keeps it hidden.
                if (!selectedFeedbackMessages.value.isEmpty() || !commentText.value.isBlank()) {
                    GetFilledButton(
                        title = stringResource(R.string.submit),
                        onClick = {
                            submitFeedback(context, articleDetailViewModel, scope, emailText, selectedFeedbackMessages,
                                commentText, canContactUser, sheetState, onDismissal)
                        },
                        modifier = Modifier,
                    )
                }

                // The spacer repeats the same test, so the gap exists only when the submit button
                // is there.
                if (!selectedFeedbackMessages.value.isEmpty() || !commentText.value.isBlank()) {
                    Spacer(modifier = Modifier.width(16.dp))
                }



                GetOutlinedButton(
                    title = stringResource(R.string.cancel),
                    onClick = {
                        scope.launch {
                            // Cancel hides the sheet first and then calls onDismissal. With a null
                            // sheetState the hide is skipped and only onDismissal runs.
                            sheetState?.hide()
                            onDismissal()
                        }
                    },
                    modifier = Modifier,
                )
            }
        }
    }
}

    // Top bar of the article page: back pops the nav stack, or falls back to the
    // activity's back dispatcher when there is no previous entry.
    @Composable
    private fun ArticleViewTopBar(navController: NavController, context: Context) {
        // Inside the chat SDK the bar is titled with the help string, otherwise with the knowledge
        // base string.
        val appBarTitle = if (BoldDeskSDK.isFromChatSDK)
            stringResource(R.string.help)
        else
            stringResource(R.string.KbText)

        // Remembered no-op for the search callback; the search icon is not shown.
        val onSearchClick = remember { {} }

        val navBack: () -> Unit = remember(navController, context) {
            {
                // With no previous entry, for example when this page is the start destination,
                // popBackStack has nothing to return to. The press then goes to the activity's
                // back dispatcher, and nothing happens if the context is not a ComponentActivity.
                if (navController.previousBackStackEntry == null) {
                    (context as? ComponentActivity)?.onBackPressedDispatcher?.onBackPressed()
                } else {
                    navController.popBackStack()
                }
            }
        }

        CommonAppBar(
            title = appBarTitle,
            searchCallBack = onSearchClick,
            showSearchIcon = false,
            backNavigation = navBack,
        )

    }

    /**
     * Writes a new height into the shared holder that gates the feedback card.
     */
    private fun ArticleViewPage_setContentHeight(contentHeight: MutableState<Float>, height: Float) {
        contentHeight.value = height
    }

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
    // Runs once, when the content first composes, and hands the view model, openedDirectly and the
    // connection holder to checkNetworkAndLoad.
    LaunchedEffect(Unit) {
        checkNetworkAndLoad(context, articleDetailViewModel, openedDirectly, isConnected)
    }

    // Binding uiState to a local val gives the when a stable smart-cast target, so
    // state.articleData can be read inside the loaded branch.
    when (val state = uiState) {
        is ArticleDetailState.ArticleDetailLoadingState -> {
            ArticleViewShimmer()
        }

        is ArticleDetailState.ArticleDetailLoadedState -> {
            // A loaded article whose title is null or empty is treated as not found; for example a
            // title of "" shows the no articles message instead of the WebView. The flag is
            // rewritten during composition each time this branch runs.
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
                // The whole column scrolls, title, WebView and card together, which is why the
                // WebView has its own scroll bars and overscroll effect turned off.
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
                        htmlString = state.articleData?.description ?: "",
                        onHeightChanged = remember { { height -> contentHeight.value = height } })

                    // Display the feedback view if connected, height is fetched and the user has not given any feedback.
                    if (isConnected.value && contentHeight.value > 0f) {
                        // Once either flag in the view model is true, the card stays hidden for
                        // the rest of the page's life.
                        if (!isArticleLiked.value && !isArticleDisLiked.value) {
                            FeedbackCardView(
                                onLikeClicked = remember(articleDetailViewModel) {
                                    { articleDetailViewModel.updateLikeValueForFeedBack() }
                                },
                                onDislikeClicked = remember(isMobile) {
                                    {
                                        // Uses the same isMobile split as onDismiss in
                                        // ArticleViewPage, so the flag set here is the one that
                                        // dismissal clears.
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

/**
 * Chooses between the access denied page and the normal content, using only values computed in
 * ArticleViewPage.
 */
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
    // Only outside the chat SDK and only for direct opens: access is denied when settings have
    // loaded without permission, or when the init call failed. Example: a direct open with a
    // failing init call shows the denied page at once, while a page that was not opened directly
    // never shows it here, whatever the settings say.
    if (!BoldDeskSDK.isFromChatSDK && ((openedDirectly && permissionLoaded && !hasPermission) || (openedDirectly && permissionDenied.value))) {
        // Show "Access Denied" if the user is unauthorized for this article
        AccessDeniedPage(
            stringResource(R.string.homePageWarningText)
        )
    } else {
        // Show the normal article view
        NetworkWrapper {
            // NetworkWrapper decides whether this content or its no-internet view appears.
            ArticleViewContent(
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

/**
 * Builds a WebView with zoom, a wide viewport, a minimum font size of 14, HtmlWebViewClient for
 * height reports and a touch listener that holds the vertical position of each gesture.
 */
@Suppress("SetJavaScriptEnabled")
private fun createHtmlWebView(
    context: Context,
    webViewHeight: MutableState<Dp>,
    onHeightChanged: (Float) -> Unit,
) = WebView(context).apply {
    with(settings) {
        javaScriptEnabled = true
        loadWithOverviewMode = true
        setSupportZoom(true)
        builtInZoomControls = true
        displayZoomControls = false
        // setBackgroundColor is not a WebSettings member, so inside the with block it resolves to
        // the WebView and makes the view background transparent.
        setBackgroundColor(Color.Transparent.toArgb())
        minimumFontSize = 14
        domStorageEnabled = true
        useWideViewPort = true
        mediaPlaybackRequiresUserGesture = false
        allowFileAccess = false
        allowFileAccessFromFileURLs = false
        allowUniversalAccessFromFileURLs = false
        // Mixed content is never allowed, so http resources are not loaded into a page whose
        // origin is https; content access is switched off as well.
        mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        allowContentAccess  = false
    }
    isVerticalScrollBarEnabled = false
    webViewClient = HtmlWebViewClient(webViewHeight, onHeightChanged)
    // Every call of the listener below shares this value, which holds the y of the latest press.
    var startScrollY = 0f
    // Pin the vertical touch position to where the press started, so the web view itself does not scroll vertically
    setOnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startScrollY = event.y
            MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL -> event.setLocation(
                event.x,
                startScrollY
            )
        }
        // Returning false leaves the event to the WebView's own handling, now carrying the
        // rewritten y.
        false
    }
}

/**
 * Loads the HTML with the given base URL as its origin, as text/html in UTF-8, and keeps no
 * history URL.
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

/**
 * hide suspends until the sheet's closing animation ends, so onDismissal clears showSheet only
 * afterwards, and the sheet leaves composition when it is already off screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
private suspend fun hideDislikeSheet(sheetState: SheetState, onDismissal: () -> Unit) {
    sheetState.hide()
    onDismissal()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DislikeSliderDragHandle(
    scope: CoroutineScope,
    sheetState: SheetState,
    onDismissal: () -> Unit,
) {
    // Keyed on scope, sheetState and onDismissal, so the tap lambda is rebuilt if any of them
    // changes; each tap launches hideDislikeSheet in the scope.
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
    // Forwards to SliderContent with a non-null sheetState, so the sheet's cancel and submit can
    // hide it.
    SliderContent(showSheet, onDismissal, articleDetailViewModel, sheetState)
}

/**
 * Each helper below reads or replaces the .value of the MutableState it is given, and nothing
 * else.
 */
private fun getSelectedFeedbackMessages(state: MutableState<List<String>>) = state.value
private fun setSelectedFeedbackMessages(state: MutableState<List<String>>, value: List<String>) { state.value = value }

private fun getCommentText(state: MutableState<String>) = state.value
private fun setCommentText(state: MutableState<String>, value: String) { state.value = value }

private fun getEmailText(state: MutableState<String>) = state.value
private fun setEmailText(state: MutableState<String>, value: String) { state.value = value }

private fun getCanContactUser(state: MutableState<Boolean>) = state.value
private fun setCanContactUser(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Top bar of the feedback dialog: no back button, a close icon that calls onDismissal straight
 * away, and the submit action in the actions slot.
 */
@Composable
private fun feedBackDialogTopBar(
    onDismissal: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,) {


    TabletCenterAppBar(
        title = stringResource(R.string.feedbackText),
        showBackButton = false,
        onBackClick = { },
        onCloseClick = { onDismissal() },
        actions = {
            // Submit button content
            feedBackSubmitButton(
                context,
                scope,
                onDismissal,
                articleDetailViewModel,
                selectedFeedbackMessages,
                commentText,
                emailText,
                canContactUser,
            )
        }
    )
}

@Composable
private fun feedBackSubmitButton(
    context: Context,
    scope: CoroutineScope,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,) {
    // Check if we should show the submit button
    val shouldShowSubmitButton = selectedFeedbackMessages.value.isNotEmpty() || commentText.value.isNotBlank()

    // Returning early draws nothing, so the submit text appears only with a ticked reason or a
    // non-blank comment, the same test that SliderContent uses.
    if (!shouldShowSubmitButton) return

    // A clickable Text serves as the button. Its onClick is remembered without the state holders
    // as keys, but it reads their .value at tap time, so it always sees the current form.
    Text(
        text = stringResource(R.string.submit),
        modifier = Modifier
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
            .clickable(
                enabled = selectedFeedbackMessages.value.isNotEmpty() || commentText.value.isNotBlank(),
                onClick = remember(
                    context, scope, onDismissal,
                    articleDetailViewModel
                ) {
                    {
                        // Checks run in order: a missing email from a user without an auth token
                        // fails first with a failure toast, then empty content gets a warning, and
                        // only after both checks pass is the feedback sent.
                        when {
                            // Check authentication/email requirement
                            emailText.value.isBlank() && AppConstants.authToken.isEmpty() -> {
                                ToastManager.show(
                                    context.getString(R.string.emailRequiredText),
                                    ToastType.Failure
                                )
                            }
                            // Check if feedback content is provided
                            selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank() -> {
                                ToastManager.show(
                                    context.getString(R.string.dislikeSliderErrorText),
                                    ToastType.Warning
                                )
                            }
                            // All validations passed, submit feedback
                            else -> {

                                // Process email input for unauthenticated users
                                val userEmail: String? = when {
                                    // Without an auth token the typed email is sent, or null when
                                    // the field is empty. With a token, the stored profile email
                                    // is sent, or "" when no profile is stored.
                                    AppConstants.authToken.isEmpty() -> {
                                        emailText.value.takeIf { it.isNotEmpty() }
                                    }
                                    else -> {
                                        UserInfoManager.userInfo?.email ?: ""
                                    }
                                }

                                // Dismiss the dialog
                                scope.launch { onDismissal() }

                                // Submit feedback to ViewModel
                                val feedbackMessages = selectedFeedbackMessages.value.ifEmpty { emptyList() }
                                // takeIf isNotEmpty maps only "" to null, so a comment made only
                                // of spaces is passed on as it is.
                                val comment = commentText.value.takeIf { it.isNotEmpty() }
                                
                                // The dismissal is launched just before this call and does not
                                // wait for it, so the dialog closes whatever the view model then
                                // does with the request.
                                articleDetailViewModel.updateDisLikeValueForFeedBack(
                                    feedbackMessages,
                                    comment,
                                    userEmail,
                                    canContactUser.value
                                )
                            }
                        }
                    }
                }
            ),
        color = BoldDeskTheme.colors.accentColor,
        style = MaterialTheme.typography.labelSmall.copy(
            fontWeight = FontWeight.W600,
        )
    )
}

/**
 * Builds a new list with plus or minus instead of editing in place, and minus removes only the
 * first equal entry. Example: with ["X", "Y"] selected, unchecking "Y" gives ["X"]. The index is
 * ignored.
 */
private fun toggleFeedbackReason(
    reason: String,
    selectedFeedbackMessages: MutableState<List<String>>,
    index: Int,
    isChecked: Boolean
) {
    selectedFeedbackMessages.value = if (isChecked) {
        selectedFeedbackMessages.value + reason
    } else {
        selectedFeedbackMessages.value - reason
    }
}

/**
 * The index only fits the widget's callback shape and is ignored. The holder gets the full text,
 * as with the email and contact helpers below.
 */
private fun updateCommentText(commentText: MutableState<String>, index: Int, text: String) {
    commentText.value = text
}

private fun updateEmailText(emailText: MutableState<String>, index: Int, text: String) {
    emailText.value = text
}

private fun updateCanContactUser(canContactUser: MutableState<Boolean>, index: Int, isChecked: Boolean) {
    canContactUser.value = isChecked
}

// Rounded surface of the feedback dialog: a top bar with the actions and a scrollable feedback form.
@Composable
private fun feedBackDialogContent(
    widthFraction: Float,
    heightFraction: Float,
    onDismissal: () -> Unit,
    context: Context,
    scope: CoroutineScope,
    articleDetailViewModel: ArticleDetailViewModel,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
    isMobile: Boolean
) {
    // The width fraction is applied before the padding, so the padding comes out of the sized
    // surface. Example: 0.9 of a 400dp wide window gives a 360dp surface whose content is 328dp
    // wide after 16dp on each side.
    Surface(
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .fillMaxHeight(heightFraction)
            .padding(horizontal = 16.dp),
        shape = RoundedCornerShape(18.dp),
        color = BoldDeskTheme.colors.backgroundColor
    ) {
        // The Scaffold puts feedBackDialogTopBar above the form and passes the bar's space to the
        // list through paddingValues.
        Scaffold(
            topBar = {
                feedBackDialogTopBar(
                    onDismissal = onDismissal,
                    context = context,
                    scope = scope,
                    articleDetailViewModel = articleDetailViewModel,
                    selectedFeedbackMessages = selectedFeedbackMessages,
                    commentText = commentText,
                    emailText = emailText,
                    canContactUser = canContactUser
                )
            },
            containerColor = BoldDeskTheme.colors.backgroundColor
        ) { paddingValues ->
            LazyColumn(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // The whole form is a single lazy item, so it scrolls as one block inside the
                // LazyColumn.
                item {
                    feedbackFormItem(
                        isMobile = isMobile,
                        selectedFeedbackMessages = selectedFeedbackMessages,
                        commentText = commentText,
                        emailText = emailText,
                        canContactUser = canContactUser
                    )
                }
            }
        }
    }
}

/**
 * Validates the sheet's feedback and sends it. Example: with no auth token, a blank email and one
 * ticked reason, it shows the email toast and sends nothing, and the sheet stays open with its
 * fields as they were.
 */
@OptIn(ExperimentalMaterial3Api::class)
private fun submitFeedback(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    scope: CoroutineScope,
    emailText: MutableState<String>,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
    sheetState: SheetState?,
    onDismissal: () -> Unit
) {
    // Without an auth token the user is anonymous, so an email address is required.
    if (emailText.value.isBlank() && AppConstants.authToken.isEmpty()) {
        val text = context.getString(R.string.emailRequiredText)
        ToastManager.show(text, ToastType.Failure)
    } else if (selectedFeedbackMessages.value.isEmpty() && commentText.value.isBlank()) {
        val text = context.getString(R.string.dislikeSliderErrorText)
        ToastManager.show(text, ToastType.Warning)
    } else {
        // A non-empty selection passes through unchanged and an empty one becomes emptyList(), so
        // reasons is never null.
        val reasons = selectedFeedbackMessages.value.ifEmpty { null } ?: emptyList()
        // Only "" becomes null; text made only of spaces is sent as it is.
        val comment = commentText.value.ifEmpty { null }
        // Same email choice as the dialog's submit: the typed email, or null, without a token; the
        // profile email, or "", with one.
        val email = if (AppConstants.authToken.isEmpty()) {
            emailText.value.ifEmpty { null }
        } else {
            UserInfoManager.userInfo?.email ?: ""
        }

        // Here the request is made first and the sheet is hidden afterwards in a coroutine, the
        // reverse of the dialog, which launches its dismissal before sending.
        articleDetailViewModel.updateDisLikeValueForFeedBack(reasons, comment, email, canContactUser.value)
        scope.launch {
            sheetState?.hide()
            onDismissal()
        }
    }
}

// Feedback dialog: sets up the dialog's state, resets it whenever showDialog changes, and shows it.
@SuppressLint("ConfigurationScreenWidthHeight")
@Composable
fun FeedBackDialogWidget(
    showDialog: Boolean = false,
    onDismissal: () -> Unit,
    articleDetailViewModel: ArticleDetailViewModel
) {
    // screenWidthDp and screenHeightDp give the current configuration's screen size in dp. They
    // change on rotation, so the fractions below are worked out again when the configuration
    // changes.
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val screenHeight = configuration.screenHeightDp.dp
    // Wide screens get a narrower share of the width. For example, 900dp is over 800dp, so the
    // fraction is 0.65 and the box is about 585dp wide, while a 400dp phone gets 0.9, about 360dp.
    val widthFraction = if (screenWidth > 800.dp) 0.65f else 0.9f
    // Same rule for height: 900dp is not over 1000dp, so the fraction is 0.8 and the box is about
    // 720dp tall, while 1200dp gets 0.6, about 720dp as well.
    val heightFraction = if (screenHeight > 1000.dp) 0.6f else 0.8f
    val context = LocalContext.current
    // The scope is tied to this composition, so any coroutine started from it is cancelled once
    // the dialog leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Here isMobile only sets the gap between the comment field and the email field in
    // feedbackFormItem.
    val isMobile = ResponsiveDeviceInfo.isMobile()
    // These holders survive recomposition because of remember. They are passed as MutableState, so
    // the form reads and writes the same values that the reset below clears.
    val selectedFeedbackMessages = remember { mutableStateOf(listOf<String>()) }
    val commentText = remember { mutableStateOf("") }
    val emailText = remember { mutableStateOf("") } // Email text state
    val canContactUser = remember { mutableStateOf(false) }
    // Reset the feedback fields whenever showDialog changes
    LaunchedEffect(showDialog) {
        // This block also runs on first composition, so a newly shown dialog starts empty even if
        // these holders were somehow kept.
        commentText.value = ""
        emailText.value = ""
        selectedFeedbackMessages.value = emptyList()
        canContactUser.value = false
    }
    // Tapping outside does not close the dialog, so only the close button or the system back press
    // calls onDismissal. Turning off the platform default width lets the fractions above set the
    // size instead of the platform's dialog width.
    androidx.compose.ui.window.Dialog(
        onDismissRequest = onDismissal,
        // Customize the dialog properties
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = true
        )
    ) {
        // All four holders go both to the form and to the top bar's submit action, so both work on
        // the same values.
        feedBackDialogContent(
            widthFraction, heightFraction, onDismissal, context, coroutineScope, articleDetailViewModel,
            selectedFeedbackMessages, commentText, emailText, canContactUser, isMobile
        )
    }
}

// Form item of the feedback dialog: the heading, the dislike reason checkboxes, the comment and
// email fields and the contact checkbox.
@Composable
private fun LazyItemScope.feedbackFormItem(
    isMobile: Boolean,
    selectedFeedbackMessages: MutableState<List<String>>,
    commentText: MutableState<String>,
    emailText: MutableState<String>,
    canContactUser: MutableState<Boolean>,
){
    // Heading sits above the reason checkboxes, with 16dp below it and no top padding.
    Text(
        text = stringResource(R.string.helpUsImproveThisPageText),
        modifier = Modifier
            .padding(
                start = 12.dp, top = 0.dp,
                bottom = 16.dp
            )
            .fillMaxWidth(),
        textAlign = TextAlign.Start,
        style = MaterialTheme.typography.bodyLarge.copy(
            color = BoldDeskTheme.colors.textSecondaryColor,
            fontSize = FontSize.xlarge,
            fontWeight = FontWeight.W600
        )
    )
    // These localized strings are both the checkbox labels and the values stored in
    // selectedFeedbackMessages. The recorded reasons therefore follow the display language, and
    // changing a resource string changes what gets stored.
    val checkboxTextList = listOf(
        stringResource(R.string.correctInAccurateText),
        stringResource(R.string.improveIllustrationsText),
        stringResource(R.string.fixTyposText),
        stringResource(R.string.needMoreInformationText),
        stringResource(R.string.outdatedCodeSamplesText)
    )
    // A checkbox is ticked only when its exact label text is in the selected list.
    checkboxTextList.forEach { checkboxText ->
        val isDislikeReasonSelected = selectedFeedbackMessages.value.contains(checkboxText)
        // Keyed on the label so each checkbox keeps its own lambda across recompositions. It reads
        // selectedFeedbackMessages.value when called, so it never works on a stale list. Example:
        // with ["A"] selected, ticking "B" gives ["A", "B"], and then unticking "A" gives ["B"].
        val onValueChange: (Int, Boolean) -> Unit = remember(checkboxText) {
            { _: Int, value: Boolean ->
                selectedFeedbackMessages.value =
                    if (value) selectedFeedbackMessages.value + checkboxText
                    else selectedFeedbackMessages.value - checkboxText
            }
        }
        // The Int handed back to onValueChange is ignored, so the 0 passed here does not affect
        // the result.
        DynamicFormWidgets.CheckboxWidget(
            checkboxText,
            isDislikeReasonSelected,
            false,
            0,
            onValueChange
        )
    }
    // The comment and email fields are wrapped in boxes with 6dp side padding.
    Spacer(Modifier.height(12.dp))
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val commentLabel = stringResource(R.string.comments)
        // Reading commentText.value here subscribes this item to it, so each typed character
        // recomposes the field with the new text.
        val commentValue = commentText.value
        // Remembered without keys, so the lambda is built once and writes to the commentText
        // object captured at that time. This relies on the caller passing the same MutableState
        // across recompositions.
        val onCommentChange: (Int, String) -> Unit = remember {
            { _: Int, value: String ->
                commentText.value = value
            }
        }
        DynamicFormWidgets.TextFieldWidget(
            label = commentLabel,
            value = commentValue,
            isSingleLineTextBox = false,
            index = 0,
            updateCallBack = onCommentChange,
            placeholder = stringResource(R.string.enterText)
        )
    }
    // The gap between the comment and email fields is 16dp on mobile and 24dp otherwise.
    Spacer(Modifier.height(if (isMobile) 16.dp else 24.dp))
    Box(
        modifier = Modifier
            .padding(horizontal = 6.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        val emailLabel = stringResource(R.string.emailAddressText)
        val emailValue = emailText.value
        // Same once-built pattern as the comment field, tied to the first emailText object
        // received.
        val onEmailChange: (Int, String) -> Unit = remember {
            { _: Int, value: String ->
                emailText.value = value
            }
        }
        // Unlike the comment field, this field is flagged as an email input and kept to one line.
        DynamicFormWidgets.TextFieldWidget(
            label = emailLabel,
            value = emailValue,
            isEmailField = true,
            index = 0,
            updateCallBack = onEmailChange,
            isSingleLineTextBox = true,
            placeholder = stringResource(R.string.enterText)
        )
    }
    Spacer(Modifier.height(12.dp))
    val contactUserLabel = stringResource(R.string.canContactText)
    // The contact flag read here is the one the top bar's submit sends as the last argument of
    // updateDisLikeValueForFeedBack.
    val contactUserValue = canContactUser.value
    // Writes the checkbox value straight into canContactUser and ignores the Int index.
    val onCanContactChange: (Int, Boolean) -> Unit = remember {
        { _: Int, value: Boolean ->
            canContactUser.value = value
        }
    }
    // The contact checkbox is drawn last, below the email field.
    DynamicFormWidgets.CheckboxWidget(
        contactUserLabel,
        contactUserValue,
        false,
        0,
        onCanContactChange
    )

}
