/*
 * Registers and removes a device push token with the backend through HttpClientService, returning
 * each APIResponse as received.
 */
package com.evdevex.bolddeskmobileSDK.business_logic

import android.os.Build
import com.evdevex.bolddeskmobileSDK.enums.HttpMethod
import com.evdevex.bolddeskmobileSDK.models.APIResponse
import com.evdevex.bolddeskmobileSDK.services.HttpClientService
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants

object NotificationBL {

    suspend fun updateDeviceToken(deviceToken: String): APIResponse {
        // platformId is sent as the string "1", and deviceName joins Build.MANUFACTURER and
        // Build.MODEL with one space between them.
        var payload = mapOf<String,Any>("platformId" to "1",
            "deviceToken" to deviceToken, "appId" to AppConstants.APPID, "additionalConfig" to mapOf("deviceName" to Build.MANUFACTURER + " " + Build.MODEL), "mobileSdkId" to AppConstants.MOBILE_SDK_ID)
        var apiResponse = HttpClientService.makeApiCall("mobile_app/device_token", HttpMethod.POST, body = payload)
        return apiResponse
    }

    suspend fun deletedDeviceToken(deviceToken: String): APIResponse {
        // Removal is keyed only by the token in the query string, and no body is sent.
        var apiResponse = HttpClientService.makeApiCall("mobile_app/device_token?deviceToken=$deviceToken", HttpMethod.DELETE)
        return apiResponse
    }
}
