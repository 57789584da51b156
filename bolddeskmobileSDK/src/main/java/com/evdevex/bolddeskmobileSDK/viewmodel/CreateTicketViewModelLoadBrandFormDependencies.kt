/*
 * Suspending extension that only awaits CreateTicketViewModel's getBrandFormDependencies and adds
 * no logic of its own.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

suspend fun CreateTicketViewModel.loadBrandFormDependencies() {
    getBrandFormDependencies()
}
