package com.evdevex.bolddeskmobileSDK.view.widgets

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent

/**
 * Keeps links out of the HTML view under both the old (String) and the new (request) callback:
 * mailto opens the mail app, http/https a Custom Tab; other schemes load in place.
 */
class DualModeWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
        openExternally(view, request?.url)

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        openExternally(view, url?.let(Uri::parse))

    private fun openExternally(view: WebView?, url: Uri?): Boolean {
        val context = view?.context ?: return false
        return try {
            when (url?.scheme?.lowercase()) {
                "mailto" -> { context.startActivity(Intent(Intent.ACTION_SENDTO, url)); true }
                "http", "https" -> { CustomTabsIntent.Builder().build().launchUrl(context, url); true }
                else -> false
            }
        } catch (e: Exception) {
            Log.w("WebView", "Error opening link: ${e.message}")
            true
        }
    }
}
