package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseViewModel

/**
 * Loads initial Knowledge Base data unless it is already loaded or the screen was opened directly.
 */
internal suspend fun loadKbInitialData(kbViewModel: KnowledgeBaseViewModel, openedDirectly: Boolean) {
    // Both conditions must hold; once details are loaded, later calls skip reloading.
    if (!kbViewModel.hasDetailsLoaded.value && !openedDirectly) {
        kbViewModel.loadInitialData()
    }
}
