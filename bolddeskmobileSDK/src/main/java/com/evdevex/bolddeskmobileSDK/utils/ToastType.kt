package com.evdevex.bolddeskmobileSDK.utils

/**
 * Defines the type of a toast notification.
 *
 * - [Success]: Indicates a successful operation.
 * - [Failure]: Indicates an error or negative outcome.
 * - [Warning]: Indicates a cautionary message.
 */
enum class ToastType {
    Success,
    /**
     * Failure is the default type used by ToastManager.show.
     */
    Failure,
    Warning
}
