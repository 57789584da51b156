package com.evdevex.bolddeskmobileSDK.utils

import android.content.Context
import android.widget.Toast

object ErrorLog {

    /**
     * A utility function for logging exceptions with Sentry.
     * Captures the exception details for tracking and debugging purposes.
     */
    internal fun logException(
        errorMessage: Exception,
        isCatchError: Boolean = true
    ) {
        // Passing false skips reporting entirely.
        if (isCatchError) {
            SentryLogger.logSentryException(errorMessage)
        }
    }

    /**
     * Displays an error message in a toast, optionally using a default toast style.
     */
    fun showErrorToast(
        context: Context,
        isCatchError: Boolean,
        message: String,
        exception: Exception?,
        somethingWrongText: String,
        isDefaultToastNeedTobeUsed: Boolean = false
    ) {
        var errorMessage = ""
        // isCatchError with a null exception takes the else branch, so an empty message is shown
        // and reported as a warning rather than replaced.
        if (isCatchError && exception != null) {
            errorMessage = if(message.isEmpty()) somethingWrongText else message
            logException(exception)
        } else {
            errorMessage = message
            SentryLogger.logSentryErrorMessage(message)
        }
        if (isDefaultToastNeedTobeUsed) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
        } else {
            // ToastManager is used unless the caller asks for a plain Android toast.
            ToastManager.show(errorMessage)
        }
    }
}
