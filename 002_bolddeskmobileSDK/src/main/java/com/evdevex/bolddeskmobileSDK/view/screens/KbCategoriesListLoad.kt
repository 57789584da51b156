/*
 * Starts the knowledge base's first load only while hasDetailsLoaded is still false, so repeated
 * calls do not refetch.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.KnowledgeBaseViewModel

internal fun loadKbCategoriesIfNeeded(kbViewModel: KnowledgeBaseViewModel) {
    if (!kbViewModel.hasDetailsLoaded.value) {
        kbViewModel.loadInitialData()
    }
}
