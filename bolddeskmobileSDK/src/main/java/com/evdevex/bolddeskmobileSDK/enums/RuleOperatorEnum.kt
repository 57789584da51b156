package com.evdevex.bolddeskmobileSDK.enums

/**
 * Enum Class to represent rule operator.
 */
enum class RuleOperatorEnum(val value: String) {
    OperatorIn("in"),
    /**
     * The value uses an underscore, so compare by value, not entry name.
     */
    OperatorNotIn("not_in"),
}
