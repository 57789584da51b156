/*
 * Pairs a non-null list of rules with a non-null condition string.
 */
package com.evdevex.bolddeskmobileSDK.models

data class DisplayCondition(
    val rules: List<Rule>,
    val condition: String
)
