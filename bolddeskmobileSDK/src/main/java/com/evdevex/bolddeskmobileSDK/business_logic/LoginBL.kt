/*
 * Sends the SDK's two start-up requests through HttpClientService: a GET that fetches the mobile
 * app record for an app id and brand, and a POST that logs in with a JWT. Each method returns the
 * APIResponse from makeApiCall unchanged.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

object LoginBL {

    suspend fun initializeSDK(appId: String, brandUrl: String): APIResponse {
        // appId is percent-encoded as UTF-8 so characters such as & or = stay inside its query
        // value, while brandUrl is inserted as given.
        var apiResponse = HttpClientService.makeApiCall(
            "mobile_app?appId=${URLEncoder.encode(appId, StandardCharsets.UTF_8.toString())}&brandUrl=${brandUrl}",
            HttpMethod.GET)
        return apiResponse
    }

    suspend fun loginWithJWT(appId: String, jwtToken: String): APIResponse {
        var payload = mapOf<String,String>("appId" to appId, "jwtToken" to jwtToken)
        // The request goes to AppConstants.loginURL instead of the client's default base URL, with
        // the appId and token map as the body.
        var apiResponse = HttpClientService.makeApiCall(
            endpoint = "id/SDK/JWT",
            method = HttpMethod.POST,
            body = payload,
            optionalBaseUrl = AppConstants.loginURL)

        return apiResponse
    }
}
