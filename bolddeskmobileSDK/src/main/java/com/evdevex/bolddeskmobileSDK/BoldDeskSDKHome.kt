package com.evdevex.bolddeskmobileSDK

import com.evdevex.bolddeskmobileSDK.models.HomeDashboardContent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object BoldDeskSDKHome {

    private val _homeDashboardContent = MutableStateFlow(HomeDashboardContent())
    /**
     * Read-only view; only this object can change the state.
     */
    internal val homeDashboardContent: StateFlow<HomeDashboardContent> = _homeDashboardContent.asStateFlow()

    /**
     * Sets the logo shown in the home dashboard header.
     *
     * @param logoUrl URL of the logo image.
     */
    fun setHeaderLogo(logoUrl: String? = null) {
        // update retries its lambda until the compare-and-set succeeds, so concurrent calls to
        // setHeaderLogo and setHomeDashboardContent do not drop each other's fields.
        _homeDashboardContent.update {
            // Calling with no argument clears the logo, because the default is null.
            it.copy(logoUrl = logoUrl)
        }
    }

    /**
     * Sets the texts shown on the home dashboard; the header logo is left unchanged.
     *
     * @param headerName the header title.
     * @param headerDescription the header description.
     * @param kbTitle the knowledge base section title.
     * @param kbDescription the knowledge base section description.
     * @param ticketTitle the ticket section title.
     * @param ticketDescription the ticket section description.
     * @param submitButtonText the submit button text.
     * @param appBarTitle the app bar title.
     */
    fun setHomeDashboardContent(
        headerName: String? = null,
        headerDescription: String? = null,
        kbTitle: String? = null,
        kbDescription: String? = null,
        ticketTitle: String? = null,
        ticketDescription: String? = null,
        submitButtonText: String? = null,
        appBarTitle: String? = null
    ) {
        // Every text field is overwritten: an argument left out becomes null rather than keeping
        // its earlier value. The header logo is not named in the copy, so it survives.
        _homeDashboardContent.update {
            it.copy(
                headerName = headerName,
                headerDescription = headerDescription,
                kbTitle = kbTitle,
                kbDescription = kbDescription,
                ticketTitle = ticketTitle,
                ticketDescription = ticketDescription,
                submitButtonText = submitButtonText,
                appBarTitle = appBarTitle
            )
        }
    }
}
