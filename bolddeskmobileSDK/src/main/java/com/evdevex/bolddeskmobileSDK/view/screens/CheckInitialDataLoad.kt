/*
 * Loads the create-ticket view model's initial data only when its details have not loaded yet and
 * the screen was not opened directly; either flag set skips the load.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope

internal class CheckInitialDataLoad(
    private val createTicketViewModel: CreateTicketViewModel,
    private val openedDirectly: Boolean
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        if (!createTicketViewModel.hasLoadedDetails.value && !openedDirectly)
            createTicketViewModel.loadInitialData()
    }
}
