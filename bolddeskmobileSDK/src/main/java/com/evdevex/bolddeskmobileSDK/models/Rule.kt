package com.evdevex.bolddeskmobileSDK.models

/**
 * Represents a rule for filtering or searching tickets.
 * @property type Type of the rule.
 * @property field The field to apply the rule on.
 * @property operator The comparison operator.
 * @property value The list of values to compare against the field.
 */
data class Rule(
    val type: String,
    val field: String,
    val value: List<String>,
    val operator: String
)
