package com.evdevex.bolddeskmobileSDK.utils

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Manages the display of toast notifications in the Compose UI.
 *
 * `ToastManager` provides a centralized way to show and dismiss toast
 * messages. It maintains a list of active `ToastState` objects and dismisses the
 * oldest toast once the list grows beyond `MAX_TOAST_SIZE`.
 *
 * The manager uses a coroutine scope to automatically dismiss toasts after a
 * calculated duration. This singleton object handles the entire lifecycle of a toast.
 */
object ToastManager {

    private const val MAX_TOAST_SIZE = 4
    private const val EXIT_ANIMATION_DURATION_MS = 300L

    private val _toasts: MutableState<List<ToastState>> = mutableStateOf(emptyList())
    val toasts: State<List<ToastState>> = _toasts

    /**
     * Main keeps state writes on one thread; SupervisorJob stops one failed timer from cancelling
     * the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var idCounter = 0L

    fun show(message: String, type: ToastType = ToastType.Failure) {
        val id = idCounter++

        if (_toasts.value.count { it.isVisible } > MAX_TOAST_SIZE) {
            _toasts.value.firstOrNull { it.isVisible }?.id?.let { dismissToast(it) }
        }
        val newToast = ToastState(message, type, id, true)
        _toasts.value = _toasts.value + newToast

        val duration = calculateDuration(message)
        scope.launch {
            delay(duration)
            // A toast already dismissed by the user is just dismissed again here.
            dismissToast(newToast.id)
        }
    }

    /**
     * Marks a toast to start its exit animation and schedules its removal from the list.
     * @param id The ID of the toast to dismiss.
     */
    fun dismissToast(id: Long?) {
        id ?: return
        // Hiding first lets the exit animation run; removal follows after the delay.
        _toasts.value = _toasts.value.map { if (it.id == id) it.copy(isVisible = false) else it }
        scope.launch {
            delay(EXIT_ANIMATION_DURATION_MS)
            removeToastFromView(id)
        }
    }

    /**
     * Called when a toast is manually dismissed by the user.
     * @param id The ID of the toast that was manually dismissed.
     */
    fun onManualDismiss(id: Long) = dismissToast(id)

    /**
     * Removes the toast from the list once its exit animation has had time to run.
     * @param id The ID of the toast to remove from the view.
     */
    private fun removeToastFromView(id: Long) {
        _toasts.value = _toasts.value.filter { it.id != id }
    }

    /**
     * Calculates the visible duration for a toast based on the message length.
     * This ensures longer messages are displayed for more time.
     * @param message The string message of the toast.
     */
    private fun calculateDuration(message: String): Long {
        val baseDuration = 2000L
        // Adds 500 ms per full ten characters, e.g. 35 chars gives 2000 + 1500 = 3500 ms; 80 or
        // more chars hit the 6000 ms cap.
        val extraDuration = (message.length / 10) * 500L
        return (baseDuration + extraDuration).coerceAtMost(6000L)
    }
}
