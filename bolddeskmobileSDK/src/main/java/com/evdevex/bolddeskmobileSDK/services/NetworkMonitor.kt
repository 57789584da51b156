package com.evdevex.bolddeskmobileSDK.services

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * Reports whether the device has a network that offers internet access, as NetworkWrapper asks
 * for it before showing content or the no-internet view.
 */
object NetworkMonitor {

    fun isConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun checkNetworkStatus(context: Context, onResult: (Boolean) -> Unit) {
        onResult(isConnected(context))
    }
}
