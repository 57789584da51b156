package com.evdevex.bolddeskmobileSDK.view.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Use case: Consumes tap gestures on the article view without further action
object ArticleViewTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // An empty onTap still turns on tap detection, so taps on the article view end here.
        detectTapGestures(
            onTap = {
            }
        )
    }
}
