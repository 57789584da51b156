package com.evdevex.bolddeskmobileSDK.view.widgets

import android.graphics.Bitmap

/**
 * An image tapped in an HTML view: a decoded bitmap (secured images, data URLs) or a public URL.
 */
data class ImagePreviewData(val isSecured: Boolean, val bitmap: Bitmap? = null, val url: String? = null)
