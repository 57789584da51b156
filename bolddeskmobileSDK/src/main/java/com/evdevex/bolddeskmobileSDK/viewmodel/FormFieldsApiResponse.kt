/*
 * Suspends on CreateTicketBL.getFormFields for the given ticketFormId and returns its APIResponse
 * unchanged.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse

internal suspend fun formFieldsApiResponse(ticketFormId: Int): APIResponse {
    return CreateTicketBL.getFormFields(ticketFormId)
}
