/*
 * Picks one display string from an ExceptionMessage; the JVM class is named ExceptionMessageKt.
 */
@file:JvmName("ExceptionMessageKt")

package com.evdevex.bolddeskmobileSDK.models

// Prefers the first error's message unless it is empty or the top-level message is requested.
fun ExceptionMessage.getErrorMessage(returnMessage : Boolean = false) : String {
    // An empty errors list makes the safe calls yield null, so message is returned.
    return if (this.errors.firstOrNull()?.errorMessage?.isNotEmpty() == true && !returnMessage)
        this@getErrorMessage.errors.first().errorMessage
    else this.message
}
