package com.evdevex.bolddeskmobileSDK.view.screens

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.customLightColorScheme
import java.util.Locale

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
    // Theme detection compares against the light scheme, so any other scheme is treated as dark.
    val isLightTheme = BoldDeskTheme.colors == customLightColorScheme
    val density = LocalDensity.current

    // In dark mode the body stays transparent, letting the host surface show through the
    // transparent WebView background set below.
    val bodyBackgroundColor = if (isLightTheme) "#FFFFFF" else "transparent"
    val theme = if (isLightTheme) "light" else "dark"
    val darkModeClass = if (isLightTheme) "" else "e-dark-mode"

    // In the style block the custom rules come after the bundled CSS, so they win at equal
    // specificity.
    val localCssStyles = customCss(bodyBackgroundColor)
    val css = loadLocalCss()

    val refererString = "https://${context.packageName}"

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
                // This is a static switch, so it turns off remote debugging for every WebView in
                // the process, not just this one.
                WebView.setWebContentsDebuggingEnabled(false)
                setBackgroundColor(Color.TRANSPARENT)
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = false
                    databaseEnabled = false
                    // With no cache, the remote font style sheets are fetched again on each load.
                    cacheMode = WebSettings.LOAD_NO_CACHE
                    allowFileAccess = false
                    allowFileAccessFromFileURLs = false
                    allowUniversalAccessFromFileURLs = false
                    javaScriptCanOpenWindowsAutomatically = false
                }
                scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

                // Page scripts reach this callback as "AndroidInterface". The callback takes the
                // height in pixels and converts it to dp.
                addJavascriptInterface(JavaScriptInterface { height ->
                    val dpHeight = (height / density.density)
                    if (kotlin.math.abs(webViewHeight.value.value - dpHeight) > 1f) {
                        // Stores the height in dp with 20 dp of headroom. For example, 1600 px at
                        // density 2.0 gives 800 dp, stored as 820 dp.
                        webViewHeight.value = (dpHeight + 20).dp
                        onHeightChanged?.invoke(dpHeight + 20)
                    }
                }, "AndroidInterface")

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
                                // keeps the previous height.
                                webViewHeight.value = ((height / density.density)+20).dp
                            } catch (_: Exception) {}
                        }
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // A missing request returns false, so the WebView handles the navigation
                        // itself.
                        val url = request?.url ?: return false
                        // Locale.ROOT keeps the lowercasing independent of the device language, so
                        // "MAILTO" still matches "mailto" in any locale.
                        val scheme = url.scheme?.lowercase(Locale.ROOT)

                        // 1. Handle Allowed Script Schemes (e.g., custom deep links)
                        if (scheme in ALLOWED_SCRIPT_SCHEMES) {
                            Log.d("WebView", "Allowed script scheme detected: $scheme")
                            // Returning true consumes the navigation, so the WebView loads nothing
                            // for these schemes.
                            return true
                        }

                        // 2. Handle Email Links
                        if (scheme == "mailto") {
                            try {
                                val emailIntent = Intent(Intent.ACTION_SENDTO, url).apply {
                                    data = url
                                }

                                // resolveActivity returns null when no app accepts ACTION_SENDTO,
                                // which avoids a launch failure. If view is null, view!! throws
                                // and the catch below logs it.
                                if (emailIntent.resolveActivity(view!!.context.packageManager) != null) {
                                    view.context.startActivity(emailIntent)
                                } else {
                                    Log.w("WebView", "No email client installed to handle mailto link.")
                                }
                            } catch (e: Exception) {
                                Log.w("WebView", "Error launching email intent: ${e.message}")
                            }
                            return true
                        }

                        // 3. Handle HTTP/HTTPS Links
                        else if (scheme == "http" || scheme == "https") {
                            try {
                                val customTabsIntent = CustomTabsIntent.Builder().build()
                                customTabsIntent.launchUrl(view!!.context, url)
                            } catch (e: Exception) {
                                // This runs when the Custom Tabs launch throws, retrying with a
                                // plain ACTION_VIEW intent.
                                try {
                                    val intent = Intent(Intent.ACTION_VIEW, url)
                                    view?.context?.startActivity(intent)
                                } catch (ex: Exception) {
                                    Log.w("WebView", "Error launching URL: ${ex.message}")
                                }
                            }
                            return true
                        }

                        // 4. Handle All Other Schemes (tel, sms, ftp, etc.) and Known Malicious Schemes
                        // Block known malicious schemes and any unknown app-specific schemes for safety.
                        if (scheme in BLOCKED_APP_SCHEMES) {
                            view?.let { Toast.makeText(it.context, BOLDDESK_BLOCKED_APP_SCHEMES_MESSAGE, Toast.LENGTH_SHORT).show() }
                            return true
                        }

                        // Any scheme not matched above is returned as false, so the WebView loads
                        // it in place.
                        return false
                    }
                }
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
                overScrollMode = View.OVER_SCROLL_NEVER
            }
        },
        modifier = Modifier.padding(16.dp),
        update = { webView ->
            webView.apply {
                // The https base URL built from the package name gives the document a web origin
                // instead of an opaque data origin.
                loadDataWithBaseURL(
                    refererString,
                    modifiedHtmlString,
                    "text/html", "utf-8", null
                )
            }
        }
    )
}

/** Loads the bundled CSS assets and joins them into one style sheet; missing files are skipped. */
@Composable
fun loadLocalCss(): String {
    val context = LocalContext.current
    val assetManager = context.assets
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
    // Files are appended in list order, so later sheets override earlier ones at equal
    // specificity. A missing or unreadable file is logged and skipped, and the result is empty if
    // none load.
    val combinedCSS = StringBuilder()
    for (file in cssFiles) {
        try {
            assetManager.open(file).use { inputStream ->
                val content = inputStream.bufferedReader().use { it.readText() }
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
 * The !important on the background overrides any body background set in the bundled sheets.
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
