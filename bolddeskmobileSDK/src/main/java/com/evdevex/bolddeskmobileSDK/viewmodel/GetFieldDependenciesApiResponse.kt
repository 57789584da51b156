/*
 * Suspends on CreateTicketBL.getFieldDependencies and returns that APIResponse as is, without any
 * extra handling.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse

private suspend fun getFieldDependenciesApiResponse(): APIResponse {
    return CreateTicketBL.getFieldDependencies()
}
