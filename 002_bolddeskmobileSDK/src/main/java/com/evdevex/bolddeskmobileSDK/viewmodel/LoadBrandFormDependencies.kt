/*
 * Extension that delegates to getBrandFormDependencies_2, adding no work itself.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

fun TicketPropertiesViewModel.loadBrandFormDependencies() {
    getBrandFormDependencies_2()
}
