/*
 * Extension that delegates to getFieldDependencies_2, adding no work itself.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

fun TicketPropertiesViewModel.loadFieldDependencies() {
    getFieldDependencies_2()
}
