package com.evdevex.bolddeskmobileSDK.view.widgets

import android.util.Patterns

// Checks a text against the e-mail address pattern.
class EmailValidator {
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}

// Checks that the whole text fits the field's regular expression; an invalid pattern fails.
class PatternValidator {
    fun isPatternValid(pattern: String, text: String): Boolean =
        runCatching { pattern.toRegex().matches(text) }.getOrDefault(false)
}

// Checks a number against optional bounds, each inclusive or exclusive.
class NumberValidator {
    fun isValidNumberField(
        value: Double,
        minValue: Long?,
        maxValue: Long?,
        isMinInclusive: Boolean,
        isMaxInclusive: Boolean
    ): Boolean {
        val aboveMin = minValue == null || if (isMinInclusive) value >= minValue else value > minValue
        val belowMax = maxValue == null || if (isMaxInclusive) value <= maxValue else value < maxValue
        return aboveMin && belowMax
    }
}
