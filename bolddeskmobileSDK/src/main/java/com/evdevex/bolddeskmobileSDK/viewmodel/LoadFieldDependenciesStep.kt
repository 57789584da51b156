/*
 * Holds a single view-model call inside a suspend function object, so it can be passed wherever a
 * scope-taking step is expected.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import kotlinx.coroutines.CoroutineScope

// Loads field dependencies.

internal class LoadFieldDependenciesStep(
    private val viewModel: TicketPropertiesViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Load field dependencies
        viewModel.getFieldDependencies()
    }
}
