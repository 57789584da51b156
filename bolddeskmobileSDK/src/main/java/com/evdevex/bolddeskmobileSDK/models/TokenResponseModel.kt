package com.evdevex.bolddeskmobileSDK.models

import com.google.gson.annotations.SerializedName

/**
 * Represents the response received from the token endpoint.
 * This data class is used to parse the JSON response from the server
 * when requesting an access token.
 *
 * @property accessToken The access token received from the server.
 * @property expiresIn The duration of time the access token is granted for.
 * @property tokenType The type of token issued (e.g., "Bearer").
 */
data class TokenResponseModel(
    @SerializedName("access_token")
    var accessToken: String,
    @SerializedName("expires_in")
    var expiresIn: String,
    @SerializedName("token_type")
    var tokenType: String
)
