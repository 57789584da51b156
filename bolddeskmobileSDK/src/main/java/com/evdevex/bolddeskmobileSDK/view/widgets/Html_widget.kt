/*
 * Renders an HTML fragment inside a WebView, wrapped with theme CSS and a nonce-tagged script, and
 * shows tapped images in a full-screen zoomable dialog. HtmlViewer builds the WebView once,
 * registers a JavaScript bridge under the name AndroidInterface, and reloads the page built by
 * customHtmlData on every update. The injected script swaps images from one fixed origin for
 * loader placeholders, reports every image through the bridge, and posts the document height back
 * as the page changes. The bridge's image-tap callback sets shared preview state, which makes
 * HtmlViewer compose ImagePreviewDialog until it is dismissed.
 */
package com.evdevex.bolddeskmobileSDK.view.widgets

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.webkit.WebView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.ui.theme.customLightColorScheme
import java.security.SecureRandom
import kotlin.math.max

/**
 * The lint suppression applies to HtmlViewer below and covers the javaScriptEnabled setting in its
 * factory; the blank lines between the annotation and the function do not detach it.
 */
@SuppressLint("SetJavaScriptEnabled")


@Composable
fun HtmlViewer(htmlContent: String, contentHeight: MutableState<Float>) {
    // The scope is tied to this composition and handed to the bridge, so any coroutine launched on
    // it is cancelled when HtmlViewer leaves the composition.
    val scope = rememberCoroutineScope()
    // The two preview values change together: the tap callback sets the data and then the flag,
    // and dismissing clears both, so the dialog shows only while both are set.
    var showImagePreview by remember { mutableStateOf(false) }
    var previewImageData by remember { mutableStateOf<ImagePreviewData?>(null) }

    // Kept across recompositions by remember and passed to the bridge; nothing in this file reads
    // or writes it directly.
    val securedImageCache = remember { mutableMapOf<String, String>() } // cache data URLs of secured images


    // Light mode is detected by comparing the current colors with the light scheme, so any other
    // scheme is treated as dark and gets white text.
    val isLightTheme = (BoldDeskTheme.colors == customLightColorScheme)
    Box(modifier = Modifier.fillMaxSize()) {
        // factory runs once per view, so the settings and the bridge are installed once; update
        // runs after it and again on later recompositions, and each run reloads the whole page
        // with a new nonce.
        AndroidView(
            factory = { context ->
                WebView(context).apply {
                    settings.apply {
                        // JavaScript must be on because all image handling and height reporting
                        // happen in the injected script.
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        // Page zoom and viewport scaling are turned off so the layout width
                        // follows the view and text renders at its normal size; the preview dialog
                        // handles zooming instead.
                        loadWithOverviewMode = false  // Prevents automatic zoom scaling
                        useWideViewPort = false       // Disables viewport scaling behavior
                        builtInZoomControls = false
                        displayZoomControls = false
                        setSupportZoom(false)         // Disables WebView zoom completely
                        // Additional settings to prevent unwanted scaling
                        textZoom = 100                // Ensures consistent text scaling
                        // File and content access are off, so the page, which is loaded with a
                        // null base URL, cannot read local files or content providers through the
                        // WebView.
                        allowFileAccess = false
                        allowFileAccessFromFileURLs = false
                        allowUniversalAccessFromFileURLs = false
                        allowContentAccess = false
                    }

                    // A transparent view background lets the Compose surface behind it show
                    // through, matching the transparent body background set in the CSS.
                    setBackgroundColor(0x00000000)

                    // JavaScript interface used by the injected page script
                    addJavascriptInterface(
                        WebviewInterface(
                            webView = this,
                            contentHeight = contentHeight,
                            scope = scope,
                            securedImageCache = securedImageCache,
                            onImageTapped = { imageData ->
                                previewImageData = imageData
                                showImagePreview = true
                            },
                        ), "AndroidInterface"
                    )

                    // The client is set after the bridge and before update loads any page.
                    webViewClient = DualModeWebViewClient()
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { webView ->
                val customHtml = customHtmlData(htmlContent, isLightTheme)
                webView.loadDataWithBaseURL(
                    null, customHtml, "text/html", "UTF-8", null
                )
            }
        )

        // Image preview dialog
        if (showImagePreview && previewImageData != null) {
            // The non-null assertion relies on the check in the enclosing condition, which reads
            // the same state during the same composition.
            ImagePreviewDialog(
                imageData = previewImageData!!,
                onDismiss = {
                    showImagePreview = false
                    previewImageData = null
                }
            )
        }
    }
}

/**
 * Returns null instead of throwing: Base64.decode throws on malformed input, which the catch turns
 * into null, and BitmapFactory returns null on its own when the bytes are not a decodable image.
 */
fun base64ToBitmap(base64String: String): Bitmap? {
    return try {
        // Remove data URL prefix if present
        val cleanBase64 = if (base64String.startsWith("data:")) {
            // Only the text after the first comma is decoded; a "data:" string with no comma gives
            // indexOf of -1, so substring(0) keeps the whole string.
            base64String.substring(base64String.indexOf(",") + 1)
        } else {
            base64String
        }

        val decodedBytes = Base64.decode(cleanBase64, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    } catch (e: Exception) {
        // The failure is printed to standard error, and the caller gets null.
        e.printStackTrace()
        null
    }
}

/**
 * Prefers a decoded bitmap and otherwise loads a non-secured URL through Coil; when neither is
 * available, the dialog shows only the backdrop and the close button.
 */
@Composable
fun ImagePreviewDialog(
    imageData: ImagePreviewData,
    onDismiss: () -> Unit,
) {
    // A scale of 1 means the image is fitted and not zoomed; the offset is a translation in pixels
    // applied with the scale.
    var scale by remember { mutableFloatStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    // Filled by onSizeChanged, which comes before graphicsLayer in the chain, so it holds the
    // unscaled container size; it is zero until the first layout.
    var imageBounds by remember { mutableStateOf(IntSize.Zero) }

    // Pinch zoom and pan state
    val transformableState = rememberTransformableState { zoomChange, offsetChange, _ ->
        // Calculate new scale
        val newScale = (scale * zoomChange).coerceIn(1f, 3f)

        // Calculate bounds for offset
        val maxX = if (imageBounds.width > 0) {
            // Horizontal pan is limited to half the extra width at the new scale: a 1080 px wide
            // container at scale 2 gives (2 - 1) * 1080 / 2 = 540. Before the first measure, 300
            // px per unit of extra scale is used instead.
            max(0f, (newScale - 1) * imageBounds.width / 2f)
        } else {
            (newScale - 1) * 300f // Fallback bounds
        }

        // Vertical pan works the same way: a 2000 px tall container at scale 1.5 gives (1.5 - 1) *
        // 2000 / 2 = 500.
        val maxY = if (imageBounds.height > 0) {
            max(0f, (newScale - 1) * imageBounds.height / 2f)
        } else {
            (newScale - 1) * 300f // Fallback bounds
        }

        // Apply changes
        scale = newScale
        // The offset is clamped to the new scale's bounds, so zooming out pulls an earlier pan
        // back inside the smaller range.
        offset = Offset(
            x = (offset.x + offsetChange.x).coerceIn(-maxX, maxX),
            y = (offset.y + offsetChange.y).coerceIn(-maxY, maxY)
        )

        // Reset offset when scale is 1
        if (scale <= 1f) {
            // newScale is clamped to at least 1, so this runs only when fully zoomed out and
            // re-centres the image.
            offset = Offset.Zero
        }
    }

    // usePlatformDefaultWidth = false lets the dialog fill the screen instead of using the
    // platform dialog width; a back press and an outside tap both call onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.95f))
        ) {
            // Image container - separate from close button
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .onSizeChanged { imageBounds = it }
                    .transformable(
                        state = transformableState
                    )
                    .graphicsLayer(
                        scaleX = scale.coerceIn(1f, 10f),
                        scaleY = scale.coerceIn(1f, 10f),
                        translationX = offset.x.coerceIn(-2000f, 2000f),
                        translationY = offset.y.coerceIn(-2000f, 2000f),
                    )
                    .pointerInput(Unit) {
                        // Because a double-tap handler is supplied, onTap fires only after the
                        // double-tap timeout passes without a second tap.
                        detectTapGestures(
                            onDoubleTap = { tapOffset ->
                                try {
                                    // Double tap toggles the zoom: any zoom above 1 returns to the
                                    // fitted view, and a fitted image jumps to 2x.
                                    if (scale > 1f) {
                                        // Reset to normal view
                                        scale = 1f
                                        offset = Offset.Zero
                                    } else {
                                        // Zoom in to 2x at tap location
                                        scale = 2f
                                        // Example: in a 1000 by 2000 container, a tap at (200,
                                        // 500) gives a centre of (500, 1000) and a delta of (300,
                                        // 500). At scale 2 the offset is (300, 500), which keeps
                                        // the tapped point under the finger.
                                        val viewCenter =
                                            Offset(size.width / 2f, size.height / 2f)
                                        val tapDelta = viewCenter - tapOffset
                                        val newOffset = tapDelta * (scale - 1f)

                                        // Constrain to reasonable bounds
                                        val maxOffset = 1000f
                                        // This limit of 1000 does not depend on the container
                                        // size, unlike the pinch bounds; the next pinch re-clamps
                                        // the offset to the size-based bounds.
                                        offset = Offset(
                                            x = newOffset.x.coerceIn(-maxOffset, maxOffset),
                                            y = newOffset.y.coerceIn(-maxOffset, maxOffset)
                                        )
                                    }
                                } catch (_: Exception) {
                                    // Fallback: reset zoom
                                    scale = 1f
                                    // Any exception in the zoom math leaves the image in the
                                    // fitted, centred state.
                                    offset = Offset.Zero
                                }
                            },
                            onTap = {
                                // Only dismiss on single tap if not zoomed
                                if (scale == 1f) {
                                    // The exact comparison holds after pinching fully out, because
                                    // coerceIn returns exactly 1f at the lower bound. A zoomed
                                    // image therefore ignores single taps.
                                    onDismiss()
                                }
                            }
                        )
                    },
                contentAlignment = Alignment.Center
            ) {
                // Image content
                when {
                    // A bitmap takes priority over a URL when both are present.
                    imageData.bitmap != null -> {
                        Image(
                            bitmap = imageData.bitmap.asImageBitmap(),
                            contentDescription = "Image Preview",
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp),
                            contentScale = ContentScale.Fit
                        )
                    }

                    // A secured image without a bitmap matches no branch, so the container stays
                    // empty.
                    !imageData.isSecured && imageData.url != null -> {
                        val context = LocalContext.current
                        // Coil loads the URL with memory and disk caching enabled and crossfades
                        // it in when ready.
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(imageData.url)
                                .crossfade(true)
                                .memoryCachePolicy(CachePolicy.ENABLED)
                                .diskCachePolicy(CachePolicy.ENABLED)
                                .build(),
                            contentDescription = "Image Preview",
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp),
                            contentScale = ContentScale.Fit
                        )
                    }
                }
            }

            // Close button - always on top
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .background(
                        color = Color.Black.copy(alpha = 0.6f),
                        shape = CircleShape
                    )
                    .size(48.dp)
            ) {
                // The close button sits outside the transformed box, so it stays fixed and
                // unscaled while the image zooms and pans.
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "Close",
                    tint = Color.White,
                    modifier = Modifier.size(24.dp)
                )
            }
        }
    }
}


/**
 * Sixteen random bytes encode to 24 Base64 characters, and NO_WRAP adds no line break, so the
 * value fits inside the CSP attribute and the script tag.
 */
private fun generateScriptNonce(): String {
    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    return Base64.encodeToString(bytes, Base64.NO_WRAP)
}

/**
 * On DOMContentLoaded, the script gives each img the id "image-N" by its position. Images whose
 * src starts with the fixed secure origin are replaced by a loader div and sent to
 * onSecuredImageUrl. The rest keep their element, get a click handler that calls
 * onPublicImageTapped, and are reported with onPublicImageUrl. A MutationObserver on the body
 * reports scrollHeight 100 ms after each change, plus once at 200 ms. setSecuredImage,
 * setPublicImage and showError are top-level functions that find elements by those ids; nothing
 * inside the script calls them.
 */
private fun customHtmlData(htmlContent: String, isLightColor: Boolean): String {
    // A new nonce is made on every call, and the same value must appear in both the CSP meta tag
    // and the script tag.
    val scriptNonce = generateScriptNonce()
    val textColor = if (isLightColor) "#000000" else "#FFFFFF"
    val bodyBackgroundColor = "transparent"
    // For a given theme, this picks the same color as textColor.
    val customColor = if (!isLightColor) "#FFFFFF" else "#000000"

    // The !important rule on span and .elementToProof overrides inline colors in the content. The
    // img rule keeps images within the non-scaling viewport. .loader styles the spinning
    // placeholder for secured images, and .error-message styles the box that showError inserts.
    val customCSS : String = """
        body { 
            color: $textColor; 
            background-color: $bodyBackgroundColor;
        }
        span, .elementToProof {
            color: $customColor !important;
        }
        /* Table styles */
        table {
            width: 100%;
            border-collapse: collapse;
            margin-top: 20px;
        }
        th, td {
            border: 1px solid #ddd;
            padding: 12px;
            text-align: left;
        }
        th {
            font-weight: bold;
        }
        tr:nth-child(even) {
        }
        tr:hover {
        }
        .loader {
            width: 24px;
            height: 24px;
            border: 4px solid #7F56D9;
            border-top: 4px solid transparent;
            border-radius: 50%;
            animation: spin 1s linear infinite;
        }
        @keyframes spin {
            0% { transform: rotate(0deg); }
            100% { transform: rotate(360deg); }
        }

        /* Image styles */
        img {
            max-width: 100%;
            height: auto;
            border-radius: 8px;
        }
        .error-message {
            color: #d32f2f;
            background-color: #ffebee;
            padding: 8px 12px;
            border: 2px solid #d32f2f; 
            border-radius: 4px;
            margin: 8px 0;
            font-size: 14px;
        }
    """.trimIndent()

    // Script injected into the page: swaps secured images for placeholders and reports content height
    val customJavaScript = """
document.addEventListener('DOMContentLoaded', function() {
    const allImages = document.querySelectorAll('img');
    const domain = "https://secure-images.example"
    
    allImages.forEach((img, index) => {
        const originalUrl = img.src;
        const uniqueId = 'image-' + index;
        
        // Check if image is from secured domain
        if (originalUrl.startsWith(domain)) {
            // Handle secured domain images
            const placeholder = document.createElement('div');
            placeholder.id = uniqueId;
            placeholder.className = 'loader';
            placeholder.setAttribute('data-url', originalUrl);
            placeholder.setAttribute('data-type', 'secured');
            
            img.replaceWith(placeholder);
            
            // Send to Android for authenticated fetching
            AndroidInterface.onSecuredImageUrl(uniqueId, originalUrl);
        } else {
            // Handle public images - make them clickable immediately
            img.id = uniqueId;
            img.className = 'public-image';
            img.setAttribute('data-url', originalUrl);
            img.setAttribute('data-type', 'public');
            
            // Add click handler for public images
            img.onclick = () => {
                AndroidInterface.onPublicImageTapped(originalUrl);
            };
            
            // Send to Android to register as public image
            AndroidInterface.onPublicImageUrl(uniqueId, originalUrl);
        }
    });

    // Update content height after DOM changes
    const observer = new MutationObserver(function() {
        setTimeout(() => {
            const height = document.documentElement.scrollHeight;
            AndroidInterface.updateContentHeight(height);
        }, 100);
    });

    observer.observe(document.body, {
        childList: true,
        subtree: true,
        attributes: true
    });

    // Initial height calculation
    setTimeout(() => {
        const height = document.documentElement.scrollHeight;
        AndroidInterface.updateContentHeight(height);
    }, 200);
});

// Function to replace placeholder with secured image
function setSecuredImage(id, dataUrl) {
    const placeholder = document.getElementById(id);
    if (placeholder) {
        const img = document.createElement('img');
        img.src = dataUrl;
        img.alt = 'Secured Image';
        img.className = 'secured-image';
        img.style.maxWidth = '100%';
        img.style.height = 'auto';
        
        // Add click handler for secured image preview
        img.onclick = () => {
            AndroidInterface.onSecuredImageTapped(dataUrl);
        };
        
        placeholder.replaceWith(img);

        // Update height after image loads
        img.onload = () => {
            setTimeout(() => {
                const height = document.documentElement.scrollHeight;
                AndroidInterface.updateContentHeight(height);
            }, 50);
        };
    }
}

// Function to handle public images (no replacement needed, just make clickable)
function setPublicImage(id, url) {
    const img = document.getElementById(id);
    if (img) {
        // Image is already loaded, just ensure it's clickable
        img.onclick = () => {
            AndroidInterface.onPublicImageTapped(url);
        };
    }
}

// Function to show error
function showError(id, message) {
    const placeholder = document.getElementById(id);
    if (placeholder) {
        const errorDiv = document.createElement('div');
        errorDiv.className = 'error-message';
        errorDiv.innerText = message;
        placeholder.replaceWith(errorDiv);
    }
}
    """.trimIndent()


    // The CSP runs only scripts whose nonce matches, so inline scripts inside htmlContent that
    // lack it are blocked, while the appended script runs; object-src 'none' blocks plugin
    // content. htmlContent is inserted as is, without escaping, and the script comes after it but
    // waits for DOMContentLoaded before doing its work.
    return """
         <!DOCTYPE html>
        <html>
        <head>
            <meta charset="UTF-8">
            <meta http-equiv="Content-Security-Policy" content="script-src 'nonce-$scriptNonce'; object-src 'none'">
            <meta name="viewport" content="width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no">
            <style>
                $customCSS
            </style>
        </head>
        <body>
            $htmlContent
            <script nonce="$scriptNonce">
                $customJavaScript
            </script>
        </body>
        </html>
    """.trimIndent()
}
