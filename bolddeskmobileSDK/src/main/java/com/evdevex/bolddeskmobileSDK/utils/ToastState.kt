package com.evdevex.bolddeskmobileSDK.utils

/**
 * Represents the state of a single toast notification.
 *
 * This data class holds all the information needed to display a toast,
 * including its message, type, a unique ID, and its current visibility state.
 * The `ToastManager` uses instances of this class to manage and render toast notifications.
 */
data class ToastState(
    val message: String,
    val type: ToastType,
    val id: Long,
    var isVisible: Boolean,
)
