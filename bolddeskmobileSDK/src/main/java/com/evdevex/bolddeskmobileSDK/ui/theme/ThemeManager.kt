/*
 * Holds the chosen theme preference in a state flow that starts at LIGHT, and on each setTheme
 * call maps it to an AppCompat night mode. Observers read currentTheme, but AppCompat only changes
 * once setTheme runs.
 */
package com.evdevex.bolddeskmobileSDK.ui.theme

import androidx.appcompat.app.AppCompatDelegate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Manages theme state for the BOLD Desk SDK.
 * Integrates with system theme changes and provides manual override capabilities.
 */
object ThemeManager {
    private val _currentTheme = MutableStateFlow(ThemePreference.LIGHT)
    val currentTheme: StateFlow<ThemePreference> = _currentTheme.asStateFlow()

    fun setTheme(theme: ThemePreference) {
        _currentTheme.value = theme
        // Runs after the flow update, because applyTheme reads the new value back from it.
        applyTheme()
    }

    private fun applyTheme() {
        val nightMode = when (_currentTheme.value) {
            ThemePreference.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            ThemePreference.DARK -> AppCompatDelegate.MODE_NIGHT_YES
            ThemePreference.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        }
        // This default applies across the whole app, not to a single activity.
        AppCompatDelegate.setDefaultNightMode(nightMode)
    }
}
