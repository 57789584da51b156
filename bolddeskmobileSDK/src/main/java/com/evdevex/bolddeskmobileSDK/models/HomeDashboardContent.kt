/*
 * Bundles optional home dashboard texts and a logo URL; each field defaults to null, so any subset
 * can be set.
 */
package com.evdevex.bolddeskmobileSDK.models

data class HomeDashboardContent(
    val headerName: String? = null,
    val headerDescription: String? = null,
    val kbTitle: String? = null,
    val kbDescription: String? = null,
    val ticketTitle: String? = null,
    val ticketDescription: String? = null,
    val submitButtonText: String? = null,
    val logoUrl: String? = null,
    val appBarTitle: String? = null,
)
