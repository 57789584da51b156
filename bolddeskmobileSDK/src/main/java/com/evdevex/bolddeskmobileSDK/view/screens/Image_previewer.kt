/*
 * Shows one image attachment full screen. A background thread fetches the image bytes over HTTP
 * and reports through a callback that sets the composable's loading, error and image state. That
 * state picks one of three branches: a spinner, an error panel whose retry reruns the same fetch,
 * or the bytes decoded by Coil with pinch zoom. Saving the file runs separately through
 * DownloadManager. Its progress map, keyed by attachment id and collected as state, drives the app
 * bar's download icon and a linear progress bar.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.evdevex.bolddeskmobileSDK.R
import com.evdevex.bolddeskmobileSDK.models.Attachment
import com.evdevex.bolddeskmobileSDK.ui.theme.BoldDeskTheme
import com.evdevex.bolddeskmobileSDK.utils.GetFilledButton
import com.evdevex.bolddeskmobileSDK.utils.DownloadManager
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import com.evdevex.bolddeskmobileSDK.utils.fonts.FontSize
import com.evdevex.bolddeskmobileSDK.utils.fonts.LineHeight
import com.evdevex.bolddeskmobileSDK.view.widgets.CommonAppBar
import com.evdevex.bolddeskmobileSDK.view.widgets.attachment.CustomLinearProgressIndicator
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import com.evdevex.bolddeskmobileSDK.utils.CustomIcons

/**
 * Full-screen preview of an image attachment.
 *
 * Loads the image, shows a loading indicator or an error screen with retry,
 * supports pinch-to-zoom and lets the user download the attachment.
 */
@Composable
fun ImagePreviewerScreen(navController: NavController, attachment: Attachment) {
    // Zoom factor applied equally to both axes. The gesture handler keeps it between 1 and 5, so
    // the image never shrinks below its fitted size.
    var scale by remember { mutableStateOf(1f) }
    // Holds the fetched bytes and stays null until a successful load, which keeps the image branch
    // from being chosen.
    var loadedImage by remember { mutableStateOf<ByteArray?>(null) }
    // Starts true so the first frame shows the spinner before the fetch thread has answered.
    var isLoading by remember { mutableStateOf(true) }
    var loadError by remember { mutableStateOf(false) }
    val downloadManager = DownloadManager
    val progressMap by downloadManager.activeDownloads.collectAsState()
    // An attachment with no entry in the map counts as 0.0, meaning no download is running.
    val progress = progressMap[attachment.id] ?: 0.0
    // True only strictly between 0 and 1. For example, 0.4 shows the progress bar and hides the
    // download icon, while 0.0 or a finished 1.0 does neither.
    val isDownloading = progress > 0.0 && progress < 1.0
    val context = LocalContext.current

    // Keyed on the attachment id, so the fetch starts once per attachment and again only if the id
    // changes. A success passes bytes with false and a failure passes null with true, and either
    // one clears isLoading.
    LaunchedEffect(attachment.id) {
        loadImage(attachment, AppConstants.fileToken) { imageData, error ->
            if (error) {
                loadError = true
                isLoading = false
            } else if (imageData != null) {
                loadedImage = imageData
                isLoading = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BoldDeskTheme.colors.primaryBackgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The download icon is passed only when no download, load or error is in progress. Tapping
        // it starts fetchAndSaveFile, whose progress comes back through progressMap.
        CommonAppBar(
            attachment.name,
            {},
            false,
            if (isDownloading || loadError || isLoading) null else CustomIcons.MOVE_TO_BOTTOM,
            null,
            backNavigation = {
                navController.popBackStack()
            }, additionalIconCallback = {
                downloadManager.fetchAndSaveFile(attachment, context)
            },
            showBackNavigationButton = true
        )

        // Download progress
        if (isDownloading) {
            CustomLinearProgressIndicator(
                progress = progress.toFloat(), modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp)
            )
        }

        // Main content area
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(BoldDeskTheme.colors.primaryBackgroundColor),
            contentAlignment = Alignment.Center
        ) {
            // Branch order matters. isLoading is tested first, so the retry button's reset shows
            // the spinner at once. loadedImage is tested last, so a null image with no flag set
            // renders nothing.
            when {
                isLoading -> {
                    // Loading spinner
                    Column(
                        modifier = Modifier.height(IntrinsicSize.Min),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(36.dp),
                            color = BoldDeskTheme.colors.accentColor
                        )
                        Spacer(
                            Modifier.size(8.dp)
                        )
                        Text(
                            text = context.getString(R.string.imageLoadingText),
                            style = MaterialTheme.typography.labelSmall.copy(
                                color = BoldDeskTheme.colors.textSecondaryColor,
                                fontSize = FontSize.small,
                                fontWeight = FontWeight.W400,
                                lineHeight = LineHeight.heightXS
                            )
                        )
                    }
                }

                loadError -> {
                    // Error screen
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.Center
                        ) {
                            Spacer(
                                Modifier.height(24.dp)
                            )
                            Text(
                                text = stringResource(R.string.errorImageTitleText),
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = BoldDeskTheme.colors.textPrimaryColor,
                                    fontSize = FontSize.medium,
                                    fontWeight = FontWeight.W400,
                                    lineHeight = LineHeight.heightXS
                                )
                            )
                            Spacer(
                                Modifier.height(8.dp)
                            )
                            Text(
                                text = stringResource(R.string.errorImageBodyText),
                                style = MaterialTheme.typography.labelSmall.copy(
                                    color = BoldDeskTheme.colors.textSecondaryColor,
                                    fontSize = FontSize.medium,
                                    fontWeight = FontWeight.W400,
                                    lineHeight = LineHeight.heightXS
                                )
                            )
                            Spacer(
                                Modifier.height(16.dp)
                            )
                            // Retry calls loadImage directly instead of relying on LaunchedEffect.
                            // The effect's key, the attachment id, has not changed, so the effect
                            // would not run again.
                            GetFilledButton(
                                stringResource(R.string.retryText),
                                {
                                    // Setting isLoading first makes the spinner branch win even
                                    // before loadError is cleared on the next line.
                                    isLoading = true
                                    loadError = false
                                    loadImage(attachment,
                                        AppConstants.fileToken) { imageData, error ->
                                        if (error) {
                                            loadError = true
                                            isLoading = false
                                        } else if (imageData != null) {
                                            loadedImage = imageData
                                            isLoading = false
                                        }
                                    }
                                },
                                Modifier
                            )
                        }
                    }
                }

                // Coil is given the raw byte array as its model and decodes it itself. The painter
                // is remembered across recompositions.
                loadedImage != null -> {
                    // Image with pinch-to-zoom using Coil
                    val painter = rememberAsyncImagePainter(model = loadedImage)
                    Image(
                        painter = painter,
                        contentDescription = "Preview image",
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer(
                                scaleX = scale,
                                scaleY = scale
                            )
                            .pointerInput(Unit) {
                                // Each gesture event reports a zoom ratio, and multiplying
                                // accumulates it. For example, scale 2 with zoom 1.5 becomes 3,
                                // while scale 4 with zoom 1.5 becomes 6 and is clamped to 5. Pan
                                // and rotation are ignored, so scaling stays around the graphics
                                // layer's default centre origin.
                                detectTransformGestures { _, _, zoom, _ ->
                                    scale *= zoom
                                    scale = scale.coerceIn(1f, 5f)
                                }
                            },
                        contentScale = ContentScale.Fit
                    )
                }
            }
        }
    }
}

/**
 * Loads an image from the attachment URL, sending the data token header when present.
 * Invokes the callback with the image data if successful, or with error if failed.
 */
private fun loadImage(
    attachment: Attachment,
    dataToken: String?,
    onComplete: (ByteArray?, Boolean) -> Unit
) {
    // A new client is built on every call, including each retry, so no connection pool is shared
    // between loads.
    val client = OkHttpClient()
    val requestBuilder = Request.Builder().url(attachment.fileUrl)
    if (dataToken != null) {
        // The header is added only for a non-null token; with a null token the request goes out
        // without it.
        requestBuilder.addHeader("bd-datatoken", dataToken)
    }
    val request = requestBuilder.build()
    // execute() blocks, so the request runs on a plain thread. onComplete is therefore invoked on
    // that thread, not on the main thread.
    Thread {
        try {
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // The whole body is read into memory before its content type is inspected.
                val imageData = response.body!!.bytes()
                // Check if the downloaded data is an image
                val contentType = response.body!!.contentType()
                // Rejects the response only when a content type is present and its major type is
                // not image, compared ignoring case. For example, "text/html" is reported as an
                // error, "image/png" succeeds, and a missing content type is accepted as image
                // data.
                if (contentType != null && !contentType.type.equals("image", true)) {
                    onComplete(null, true)
                    return@Thread
                }
                onComplete(imageData, false)
            } else {
                // A non-success status such as 404 closes the response and reports an error with
                // no bytes.
                response.close()
                onComplete(null, true)
            }
        } catch (e: IOException) {
            // Network and I/O failures from execute() or bytes() are reported the same way as a
            // bad status.
            onComplete(null, true)
        }
    }.start()
}
