package com.evdevex.bolddeskmobileSDK.enums

/**
 * Enum Class to represent rule type.
 */
enum class RuleTypeEnum(val value: String) {
    LONG("long"),
    /**
     * The value is "boolean", not "bool", so look up by value, not entry name.
     */
    BOOL("boolean"),
    LIST_OF_LONG("list_of_long"),
    STRING("string"),
}
