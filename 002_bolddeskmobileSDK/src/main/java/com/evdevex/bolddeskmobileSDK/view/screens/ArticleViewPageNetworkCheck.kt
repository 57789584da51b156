/*
 * Starts network monitoring for the article page and asks the view model for its first load.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.services.NetworkMonitor
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

/**
 * The callback writes into the caller's MutableState, so Compose readers update whenever
 * connectivity changes.
 */
internal fun checkNetworkAndLoadArticle(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    isConnected: MutableState<Boolean>,
) {
    // Check network status and keep the connection state updated
    NetworkMonitor.checkNetworkStatus(context) { connected ->
        isConnected.value = connected
    }

    // loadInitialData runs only while dataLoaded is false, so repeated calls after a load do
    // nothing.
    if (!articleDetailViewModel.dataLoaded.value) {
        articleDetailViewModel.loadInitialData()
    }
}
