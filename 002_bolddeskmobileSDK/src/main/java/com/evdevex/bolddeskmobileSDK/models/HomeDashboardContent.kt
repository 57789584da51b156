/*
 * Holds the header, knowledge base and ticket section texts, submit button label and logo URL for
 * a home dashboard; every field is nullable and defaults to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class HomeDashboardContent(
    val headerName: String? = null,
    val headerDescription: String? = null,
    val kbHeader: String? = null,
    val kbDescription: String? = null,
    val ticketHeader: String? = null,
    val ticketDescription: String? = null,
    val submitButtonText: String? = null,
    val logoUrl: String? = null
)
