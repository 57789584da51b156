/*
 * Holds a field's numeric id, API name and two portal labels.
 */
package com.evdevex.bolddeskmobileSDK.models

data class Field(
    val fieldId: Int,
    val apiName: String,
    val labelForAgentPortal: String,
    val labelForCustomerPortal: String
)
