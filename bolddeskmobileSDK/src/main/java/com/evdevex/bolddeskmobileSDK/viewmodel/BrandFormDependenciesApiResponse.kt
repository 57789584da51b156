/*
 * Suspends while CreateTicketBL fetches brand form dependencies, then returns that APIResponse
 * unchanged to the caller.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse

internal suspend fun brandFormDependenciesApiResponse(): APIResponse {
    return CreateTicketBL.getBrandFormDependencies()
}
