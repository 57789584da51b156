/*
 * Sealed states for ticket properties: loading, or loaded with form fields and optional requester
 * details.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.FormFieldModel
import com.evdevex.bolddeskmobileSDK.models.Requester

sealed interface TicketPropertiesState {
    object TicketPropertiesLoadingState : TicketPropertiesState

    data class TicketPropertiesLoadedState(
        val formFields: List<FormFieldModel>,
        val requesterDetails: Requester? = null
    ) : TicketPropertiesState
}
