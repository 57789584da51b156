/*
 * Survey details whose fields are all nullable and default to null, so any may be omitted.
 */
package com.evdevex.bolddeskmobileSDK.models

data class CsatSurveyDetails(
    val isRated: Boolean? = null,
    val ratingScale: Int? = null,
    val surveyPoints: Any? = null,
    val surveyCategoryId: Any? = null,
    val satisfactionSurveyId: String? = null
)
