/*
 * Bridges a WebView's JavaScript to native code: page scripts call the annotated methods to report
 * image placeholders, image taps and content height. Secured images are downloaded on the IO
 * dispatcher with a token header, encoded as base64 data URIs, cached by URL and pushed back into
 * the page through setSecuredImage, while public URLs are handed straight back through
 * setPublicImage. After each image is injected, the page's scroll height is read into the shared
 * Compose state. Taps are reported to onImageTapped as ImagePreviewData.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class WebviewInterface(
    val webView: WebView,
    private val contentHeight: MutableState<Float>,
    private val scope: CoroutineScope,
    val securedImageCache: MutableMap<String, String>,
    private val onImageTapped: (ImagePreviewData) -> Unit
) {
    @JavascriptInterface
    fun onSecuredImageUrl(id: String, url: String) {
        // JavaScript interface methods are called on a WebView background thread, so the work is
        // launched in the scope and fetchSecuredImage switches dispatchers itself.
        scope.launch {
            fetchSecuredImage(url, id)
        }
    }

    @JavascriptInterface
    fun onPublicImageUrl(id: String, url: String) {
        scope.launch {
            // evaluateJavascript has to run on the main thread.
            withContext(Dispatchers.Main) {
                // JSONObject.quote turns each value into an escaped string literal, so quotes in
                // the id or URL cannot break the script.
                val js = "setPublicImage(${JSONObject.quote(id)}, ${JSONObject.quote(url)});"
                webView.evaluateJavascript(js) { updateContentHeight() }
            }
        }
    }

    @JavascriptInterface
    fun onSecuredImageTapped(base64Data: String) {
        base64ToBitmap(base64Data)?.let {
            onImageTapped(ImagePreviewData(isSecured = true, bitmap = it))
        }
    }

    @JavascriptInterface
    fun onPublicImageTapped(imageUrl: String) {
        // Data URIs are decoded here into a bitmap, and any other string is passed on as a URL. If
        // decoding yields null, no tap is reported.
        if (imageUrl.startsWith("data:image")) {
            base64ToBitmap(imageUrl)?.let {
                onImageTapped(ImagePreviewData(isSecured = false, bitmap = it))
            }
        } else {
            onImageTapped(ImagePreviewData(isSecured = false, url = imageUrl))
        }
    }

    @JavascriptInterface
    fun onLinkTapped(link: String) {

    }

    @JavascriptInterface
    fun updateContentHeight(height: Float) {
        contentHeight.value = height
    }

    private suspend fun fetchSecuredImage(url: String, placeholderId: String) {
        try {
            // On a cache hit, the stored data URI is injected and the early return skips the
            // network.
            securedImageCache[url]?.let { cachedImage ->
                withContext(Dispatchers.Main) {
                    injectSecuredImage(placeholderId, cachedImage)
                }
                return
            }

            val imageData = withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.setRequestProperty("bd-datatoken", AppConstants.fileToken)
                    connection.connect()

                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        val outputStream = ByteArrayOutputStream()
                        connection.inputStream.use { inputStream ->
                            val buffer = ByteArray(1024)
                            var bytesRead: Int

                            // Reads 1024-byte chunks until read returns -1, copying only bytesRead
                            // bytes because the last chunk may be partial.
                            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                                outputStream.write(buffer, 0, bytesRead)
                            }
                        }

                        val imageBytes = outputStream.toByteArray()
                        // A response with Content-Type image/png gives "data:image/png;base64,…",
                        // and a missing header falls back to image/jpeg. NO_WRAP keeps the URI
                        // free of line breaks.
                        val mimeType = connection.contentType ?: "image/jpeg"
                        val base64 = Base64.encodeToString(imageBytes, Base64.NO_WRAP)
                        "data:$mimeType;base64,$base64"
                    } else {
                        // Any status other than 200 leaves the cache unchanged and puts an error
                        // in the placeholder.
                        null
                    }
                } finally {
                    // Runs even when reading throws, so the connection is released.
                    connection.disconnect()
                }
            }

            withContext(Dispatchers.Main) {
                if (imageData != null) {
                    securedImageCache[url] = imageData
                    injectSecuredImage(placeholderId, imageData)
                } else {
                    injectError(placeholderId, "Failed to load image")
                }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                injectError(placeholderId, "Failed to load image ")
            }
        }
    }

    private fun injectSecuredImage(placeholderId: String, imageData: String) {
        val js = "setSecuredImage(${JSONObject.quote(placeholderId)}, ${JSONObject.quote(imageData)});"
        webView.evaluateJavascript(js) { updateContentHeight() }
    }

    private fun injectError(placeholderId: String, message: String) {
        val js = "showError(${JSONObject.quote(placeholderId)}, ${JSONObject.quote(message)});"
        webView.evaluateJavascript(js) {}
    }

    /**
     * The result comes back JSON-encoded, so "1240" becomes 1240f once the quotes are stripped. An
     * unparsable result sets the height to 0f.
     */
    private fun updateContentHeight() {
        webView.evaluateJavascript("document.documentElement.scrollHeight") { heightStr ->
            try {
                contentHeight.value = heightStr.replace("\"", "").toFloatOrNull() ?: 0f
            } catch (_: Exception) {
                // ignore
            }
        }
    }
}
