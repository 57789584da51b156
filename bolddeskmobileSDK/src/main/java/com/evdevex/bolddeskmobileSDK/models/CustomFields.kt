/*
 * Pairs a field's API name with untyped contents; both default to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class CustomFields(
    val apiName: String? = null,
    val formFieldContents: Any? = null
)
