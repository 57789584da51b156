/*
 * Closed set of ticket creation states: loading, or loaded with a list of form fields.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

sealed interface CreateTicketState {

    object CreateTicketLoadingState : CreateTicketState

    data class CreateTicketLoadedState(
        val formFields: List<FormFieldModel>
    ) : CreateTicketState
}
