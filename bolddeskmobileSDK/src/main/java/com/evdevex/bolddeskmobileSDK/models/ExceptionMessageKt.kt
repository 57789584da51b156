/*
 * Extension that picks one display string from an ExceptionMessage.
 */
@file:JvmName("ExceptionMessageKt")

package com.evdevex.bolddeskmobileSDK.models

fun ExceptionMessage.getErrorMessage(returnMessage: Boolean = false): String {
    val exceptionMessage = this
    // A null or empty errors list, a blank first errorMessage, or returnMessage set to true all
    // give message; otherwise the first errorMessage is returned.
    return if (exceptionMessage.errors?.firstOrNull()?.errorMessage.isNullOrEmpty() || returnMessage)
        exceptionMessage.message
    else
        exceptionMessage.errors?.firstOrNull()?.errorMessage ?: ""
}
