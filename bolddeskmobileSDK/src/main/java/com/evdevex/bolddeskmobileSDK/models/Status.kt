/*
 * Names a status by its string id, and textColor is optional, defaulting to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class Status(val id: String, val name: String, val textColor: String? = null)
