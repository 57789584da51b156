/*
 * Holds host-supplied home dashboard text and logo as one observable state, which the SDK's home
 * screen reads through the read-only homeDashboardContent flow. Each setter changes fields with
 * update, which applies the copy atomically against the latest value, so concurrent calls do not
 * lose each other's changes.
 */
package com.evdevex.bolddeskmobileSDK

import com.evdevex.bolddeskmobileSDK.models.HomeDashboardContent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object BoldDeskSDKHome {
    private val _homeDashboardContent = MutableStateFlow(HomeDashboardContent())
    internal val homeDashboardContent: StateFlow<HomeDashboardContent> = _homeDashboardContent.asStateFlow()

    fun setHeaderLogo(logoUrl: String? = null) {
        _homeDashboardContent.update { it.copy(headerLogo = logoUrl) }
    }

    fun setHomeDashboardContent(
        headerName: String? = null,
        headerDescription: String? = null,
        kbHeader: String? = null,
        kbDescription: String? = null,
        ticketHeader: String? = null,
        ticketDescription: String? = null,
        submitButtonText: String? = null,
    ) {
        // Every text field is overwritten, so an omitted argument resets that field to null
        // instead of keeping its earlier value; headerLogo is the only field left untouched.
        _homeDashboardContent.update {
            it.copy(
                headerName = headerName,
                headerDescription = headerDescription,
                kbHeader = kbHeader,
                kbDescription = kbDescription,
                ticketHeader = ticketHeader,
                ticketDescription = ticketDescription,
                submitButtonText = submitButtonText
            )
        }
    }
}
