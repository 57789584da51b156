/*
 * Bundles the knowledge base, contact-us and general settings with the anonymous flag; none has a
 * default, so decoding needs all four fields.
 */
package com.evdevex.bolddeskmobileSDK.models

import kotlinx.serialization.Serializable

@Serializable
data class GeneralSettingResult(
    val knowledgeBase: KnowledgeBase,
    val contactUs: ContactUs,
    val generalSettings: GeneralSettings,
    val isAnonymous: Boolean
)
