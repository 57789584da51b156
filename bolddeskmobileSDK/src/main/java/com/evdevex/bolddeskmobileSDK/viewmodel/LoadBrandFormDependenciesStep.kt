/*
 * Wraps one view-model call as a suspend function that takes a CoroutineScope, so it can run like
 * a lambda step.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import kotlinx.coroutines.CoroutineScope

// Loads brand-form dependencies.

internal class LoadBrandFormDependenciesStep(
    private val viewModel: TicketPropertiesViewModel
) : suspend (CoroutineScope) -> Unit {
    /**
     * Calling the object directly, as step(scope), runs this method because the class implements a
     * function type.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Load brand form dependencies
        viewModel.getBrandFormDependencies()
    }
}
