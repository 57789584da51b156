/*
 * Shows the given content while the device is online, or a no-internet screen with a retry action
 * when it is not, and reports connection state to an optional callback. Connection state, a
 * first-appearance flag and a retry key live in saveable state so they survive recreation.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.evdevex.bolddeskmobileSDK.services.NetworkMonitor
import com.evdevex.bolddeskmobileSDK.view.screens.NoInternetView
import java.util.UUID

@Composable
fun NetworkWrapper(
    onConnectionChange: ((Boolean) -> Unit)? = null,
    retryCallback: () -> Unit = {},
    content: @Composable () -> Unit
) {
    val context: Context = LocalContext.current
    val monitor = remember { NetworkMonitor }
    var retryKey by rememberSaveable { mutableStateOf(UUID.randomUUID()) }
    // Saved across recreation so the status listener in the first effect is registered only once.
    var hasAppeared by rememberSaveable { mutableStateOf(false) }
    // Seeded from a synchronous check so the first frame already chooses between content and the
    // offline view.
    var isConnected by rememberSaveable { mutableStateOf(monitor.isConnected(context)) }
    LaunchedEffect(true) {
        if (!hasAppeared) {
            hasAppeared = true
            monitor.checkNetworkStatus(context) { connected ->
                isConnected = connected
                onConnectionChange?.invoke(connected)
            }
        }
    }
    // Runs on first composition and on every change, so callers may receive the same value twice
    // alongside the status callbacks.
    LaunchedEffect(isConnected) {
        onConnectionChange?.invoke(isConnected)
    }
    // A new retry key recreates the whole content after each retry
    key(retryKey) {
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            if (isConnected) {
                content()
            } else {
                NoInternetView({
                    monitor.checkNetworkStatus(context) { connected ->
                        isConnected = connected
                        retryKey = UUID.randomUUID()
                        // retryCallback runs only when the retry finds the device online.
                        if (isConnected) {
                            retryCallback()
                        }
                        onConnectionChange?.invoke(connected)
                    }
                })
            }
        }
    }
}
