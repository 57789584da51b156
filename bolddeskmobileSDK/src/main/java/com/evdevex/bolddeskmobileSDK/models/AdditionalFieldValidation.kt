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
)
