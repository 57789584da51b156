/*
 * Field identifier with an API name and separate agent and customer portal labels.
 */
package com.evdevex.bolddeskmobileSDK.models

data class Field(
    val fieldId: Int,
    val apiName: String,
    val labelForAgentPortal: String,
    val labelForCustomerPortal: String
)
