/*
 * Holds one satisfaction feedback submission, and @SerializedName gives the PascalCase JSON key
 * for each property. Every field is nullable and defaults to null, so a caller sets only the
 * fields it needs.
 */
package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

data class SatisfactionFeedbackPostModel(
    @SerializedName("VoteTypeId")
    val voteTypeId: Int? = null,

    @SerializedName("EmailAddress")
    val emailAddress: String? = null,

    @SerializedName("FeedbackMessage")
    val feedbackMessage: List<String>? = null,

    @SerializedName("Comment")
    val comment: String? = null,

    @SerializedName("CanContact")
    val canContact: Boolean? = null
)
