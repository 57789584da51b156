/*
 * Wraps the private "sdk_prefs" SharedPreferences file with typed getters and setters. The
 * companion object lists the SDK's common key names. Every write goes through one shared editor
 * and apply, so it persists asynchronously and reads through prefs see it at once.
 */
package com.evdevex.bolddeskmobileSDK.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPreferenceHelper(
    context: Context
) {
    private val prefs: SharedPreferences = context.getSharedPreferences("sdk_prefs", Context.MODE_PRIVATE)
    /**
     * One Editor is made per helper and reused by every setter; each setter applies at once, so no
     * change stays pending between calls.
     */
    private val editor = prefs.edit()

    // String setter and getter
    fun setString(key: String, value: String) {
        editor.putString(key, value).apply()
    }

    fun getString(key: String, defaultValue: String = ""): String {
        // The platform getter's result is nullable, so the elvis keeps the return value non-null.
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    // Int setter and getter
    fun setInt(key: String, value: Int) {
        editor.putInt(key, value).apply()
    }

    fun getInt(key: String, defaultValue: Int = 0): Int {
        return prefs.getInt(key, defaultValue)
    }

    // Boolean setter and getter
    fun setBool(key: String, value: Boolean) {
        editor.putBoolean(key, value).apply()
    }

    fun getBool(key: String, defaultValue: Boolean = false): Boolean {
        return prefs.getBoolean(key, defaultValue)
    }

    // Remove specific key
    fun removeKey(key: String) {
        editor.remove(key).apply()
    }

    // Clear all data
    fun clearAll() {
        // This removes every key in sdk_prefs, not only the ones listed below.
        editor.clear().apply()
    }

    // Commonly used keys
    companion object {
        const val APP_ID = "app_id"
        const val BRAND_URL = "brand_url"
        const val JWT_TOKEN = "jwt_token"
        const val AUTH_TOKEN = "auth_token"
        const val TOKEN_EXPIRE_TIME = "token_expire_time"
        const val MOBILE_SDK_ID = "mobile_sdk_id"
        const val DEVICE_TOKEN = "device_token"
        const val AUTH_TOKEN_EXPIRE_DATE = "expire_date"
        const val ACCENT_COLOR = "accent_color"
        const val PRIMARY_COLOR = "primary_color"
    }
}
