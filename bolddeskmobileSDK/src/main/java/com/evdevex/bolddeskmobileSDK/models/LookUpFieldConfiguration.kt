/*
 * Plain value holder for lookup field settings, in which only conditions may be null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class LookUpFieldConfiguration(
    val orderBy: String,
    val viewName: String,
    val conditions: String?,
    val selectedFields: String,
    val canRenderAllData: Boolean
)
