/*
 * Holds the SDK's process-wide mutable settings in one singleton: server URLs, tokens, app
 * identifiers and the upload limit. updateBrandUrl expects a bare host with no scheme or trailing
 * slash, and rebuilds the three derived URLs from it.
 */
package com.evdevex.bolddeskmobileSDK.utils.constants

object AppConstants {

    var brandUrl: String = ""

    /**
     * The value is in bytes: 20971520 is 20 × 1024 × 1024, i.e. 20 MiB.
     */
    var attachmentUploadLimit: Long = 20971520L

    val timeZoneName: String = "Asia/Kolkata"

    var baseURL: String = ""

    var inlineImageBaseUrl: String = ""

    var loginURL: String = ""

    var currentDomain: String = ""

    val sentryDsn: String = "https://SENTRY_PUBLIC_KEY@logs.example/SENTRY_PROJECT_ID"

    var sentryEnvironment: String = "Production"

    var fileToken: String = ""

    var authToken: String = ""

    var APPID: String = ""

    var applicationInfo: String = ""

    var appInfoLocal: Map<String, String> = emptyMap()

    var MOBILE_SDK_ID: String = ""

    // Derives the API, login and support URLs from the brand host; brandUrl itself is left unchanged.
    fun updateBrandUrl(brandUrl: String) {
        baseURL = "https://${brandUrl}/sdk-api/v1.0/"
        loginURL = "https://${brandUrl}/"
        currentDomain = "https://${brandUrl}/en-US/support"
    }
}
