/*
 * Fetches settings and profile data with GET requests only. Each method builds a relative path,
 * calls HttpClientService and returns the APIResponse without inspecting it.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService

object SettingsBL {

    suspend fun getAppSettings(appId: String): APIResponse {
        var apiResponse = HttpClientService.makeApiCall("mobile_app/${appId}", HttpMethod.GET)
        return apiResponse
    }

    suspend fun getAgentProfile(): APIResponse {
        var apiResponse = HttpClientService.makeApiCall("profile", HttpMethod.GET)
        return apiResponse
    }

    suspend fun getTimeZones(): APIResponse {
        var apiResponse = HttpClientService.makeApiCall("support/timezones", HttpMethod.GET)
        return apiResponse
    }

    suspend fun getUserContactGroup(userId: Int): APIResponse {
        // userId is placed into the path, so 42 gives users/42/contact_groups.
        var apiResponse = HttpClientService.makeApiCall("users/$userId/contact_groups", HttpMethod.GET)
        return apiResponse
    }

    suspend fun getContactGroupView(): APIResponse {
        var apiResponse = HttpClientService.makeApiCall("users/contact_groups/can_view_tickets", HttpMethod.GET)
        return apiResponse
    }
}
