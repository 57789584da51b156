package com.evdevex.bolddeskmobileSDK.models

/**
 * One date or time format the server names by id: value is the id, text the java.time pattern.
 */
data class FormatOption(val value: Int, val text: String)
