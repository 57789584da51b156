/*
 * Suspending extension that only awaits CreateTicketViewModel's getFieldDependencies, so callers
 * see that call's behaviour unchanged.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

suspend fun CreateTicketViewModel.loadFieldDependencies() {
    getFieldDependencies()
}
