/*
 * Sends exceptions and warning messages to Sentry unless AppConstants.sentryEnvironment is
 * "development" in any letter case. It also tags the Sentry scope with app, brand, device and SDK
 * details from AppConstants, so later reports carry them.
 */
package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.ui.text.intl.Locale
import com.evdevex.bolddeskmobileSDK.utils.constants.AppConstants
import io.sentry.Sentry
import io.sentry.SentryLevel

object SentryLogger {
    /**
     * A utility function for logging exceptions with Sentry.
     * Captures the exception details for tracking and debugging purposes.
     */
    fun logSentryException(
        exception: Exception
    ) {
        val environment = AppConstants.sentryEnvironment.lowercase(Locale.current.platformLocale)
        if (environment != "development") {
            Sentry.captureException(exception)
        }
    }

    fun logSentryErrorMessage(
        errorMessage: String
    ) {
        val environment = AppConstants.sentryEnvironment.lowercase(Locale.current.platformLocale)
        if (environment != "development") {
            // Plain messages are reported at WARNING level, not as errors.
            Sentry.captureMessage(errorMessage, SentryLevel.WARNING)
        }
    }

    /**
     * Each appInfoLocal value is cast to String?, so a missing key passes null as the tag value,
     * while a non-string value throws ClassCastException.
     */
    fun configureTenant() {
        Sentry.configureScope { scope ->
            scope.setTag("App ID", AppConstants.APPID)
            scope.setTag("BrandURL", AppConstants.appInfoLocal["brandUrl"] as String?)
            scope.setTag("SDKGuid", AppConstants.MOBILE_SDK_ID)
            scope.setTag("App Name", AppConstants.appInfoLocal["appName"] as String?)
            scope.setTag("Device Name", AppConstants.appInfoLocal["deviceName"] as String?)
            scope.setTag("Device OS Version", AppConstants.appInfoLocal["osVersion"] as String?)
            scope.setTag("SDK Version", AppConstants.appInfoLocal["sdkVersion"] as String?)
            scope.setTag("Environment", AppConstants.sentryEnvironment)
        }
    }
}
