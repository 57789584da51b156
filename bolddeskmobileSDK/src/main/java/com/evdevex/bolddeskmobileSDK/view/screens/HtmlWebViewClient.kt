package com.evdevex.bolddeskmobileSDK.view.screens

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Use case: Custom WebViewClient for dynamic height measurement
// Input: MutableState webViewHeight and onHeightChanged callback
// Output: Measures actual content height via JavaScript and notifies when rendering starts
class HtmlWebViewClient(
    private val webViewHeight: MutableState<Dp>,
    private val onHeightChanged: (Float) -> Unit
) : WebViewClient() {
    
    // Use case: Notify the caller as soon as the page content becomes visible
    // Input: WebView view, String url
    // Output: Invokes onHeightChanged with a fixed value
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        // Reports a fixed 0.4f once content is visible, before onPageFinished measures the real
        // height.
        onHeightChanged(0.4f)
    }
    
    // Use case: Measure actual content height after the page has finished loading
    // Input: WebView view, String url after page load completion
    // Output: Calculates height using JavaScript and updates WebView height state
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        if (view != null) {
            // Posting defers measurement until the view has handled its pending work.
            view.post {
                // evaluateJavascript returns JSON, so the ready state arrives quoted and must
                // match "\"complete\"".
                view.evaluateJavascript("document.readyState") { result ->
                    if (result?.trim() == "\"complete\"") {
                        // A null or non-numeric result becomes 0 and is skipped.
                        view.evaluateJavascript("document.body.scrollHeight") { jsHeight ->
                            val px = jsHeight?.toFloatOrNull() ?: 0f
                            // Keep the previous height when JS returns no usable value
                            if (px > 0) {
                                // The value is in CSS pixels, which already match dp, e.g. 900
                                // becomes 900.dp.
                                webViewHeight.value = px.dp
                            }
                        }
                    }
                }
            }
        }
    }
}
