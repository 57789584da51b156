/*
 * Pairs a section id with its name; both are nullable and default to null.
 */
package com.evdevex.bolddeskmobileSDK.models

data class SectionInfo(
    val id: Int? = null,
    val name: String? = null
)
