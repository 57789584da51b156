package com.evdevex.bolddeskmobileSDK.view.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.evdevex.bolddeskmobileSDK.services.NetworkMonitor
import com.evdevex.bolddeskmobileSDK.viewmodel.ArticleDetailViewModel

// Use case: Checks network connectivity and loads data if needed.
// Input: Context, ViewModel, openedDirectly flag, mutable isConnected state
// Output: Triggers data loading if not loaded and not opened directly
internal fun checkNetworkAndLoad(
    context: Context,
    articleDetailViewModel: ArticleDetailViewModel,
    openedDirectly: Boolean,
    isConnected: MutableState<Boolean>
) {
    val networkCallback: (Boolean) -> Unit = { result ->
        isConnected.value = result
    }
    
    // The callback only updates isConnected; the load below does not depend on its result.
    NetworkMonitor.checkNetworkStatus(context, networkCallback)
    
    // Loads only while the view model has no data yet, and never when the screen was opened
    // directly.
    if (!articleDetailViewModel.dataLoaded.value && !openedDirectly) {
        articleDetailViewModel.loadInitialData()
    }
}
