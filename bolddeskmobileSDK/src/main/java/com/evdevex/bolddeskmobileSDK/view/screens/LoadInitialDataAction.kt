/*
 * Runs the create-ticket view model's initial data load from a suspend callable object, with no
 * checks before loading.
 */
package com.evdevex.bolddeskmobileSDK.view.screens

import com.evdevex.bolddeskmobileSDK.viewmodel.CreateTicketViewModel
import kotlinx.coroutines.CoroutineScope

internal class LoadInitialDataAction(
    private val createTicketViewModel: CreateTicketViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        createTicketViewModel.loadInitialData()
    }
}
