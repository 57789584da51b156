/*
 * Extension that delegates to getTicketProperties_2, adding no work itself.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

fun TicketPropertiesViewModel.loadTicketProperties() {
    getTicketProperties_2()
}
