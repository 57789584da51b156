/*
 * Builds a new TicketBL on every call and returns the APIResponse it gives for ticketFormId, with
 * no caching.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.business_logic.TicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse

private suspend fun getTicketFormFieldsApiResponse(ticketFormId : Int): APIResponse {
    val bl = TicketBL()
    return bl.getTicketDetailsFormFields(ticketFormId)
}
