/*
 * Suspends on CreateTicketBL.getBrandFormDependencies and returns its APIResponse unchanged, with
 * nothing added or checked.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.evdevex.bolddeskmobileSDK.business_logic.CreateTicketBL
import com.evdevex.bolddeskmobileSDK.models.APIResponse

private suspend fun getBrandFormDependenciesApiResponse(): APIResponse {
    return CreateTicketBL.getBrandFormDependencies()
}
