package com.evdevex.bolddeskmobileSDK.models

/**
 * Additional field validation class.
 * @param maxValue - To represent the maximum value.
 * @param minValue - To represent the minimum value.
 * @param hideActionIcon - To represent the hide action icon.
 * @param numberingFormatTypeId - To represent the numbering format type id.
 */
data class AdditionalFieldValidation(
    val maxValue: Long? = null, // To represent the maximum value.
    val minValue: Long? = null, // To represent the minimum value.
    val hideActionIcon: Boolean? = null, // To represent the hide action icon.
    val numberingFormatTypeId: Int? = null, // To represent the numbering format type id.
    val isNumberEmpty: Boolean = false, // To represent an empty number.
    val isMinInclusive: Boolean = true, // To represent whether minValue itself is allowed.
    val isMaxInclusive: Boolean = true, // To represent whether maxValue itself is allowed.
    val minLength: Int = 0, // To represent the minimum text length.
    val maxLength: Int = Int.MAX_VALUE, // To represent the maximum text length.
) {
    // A range is provided when either bound is set.
    fun isRangeProvided(): Boolean = minValue != null || maxValue != null
}
