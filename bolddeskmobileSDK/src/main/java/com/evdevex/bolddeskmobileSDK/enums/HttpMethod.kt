package com.evdevex.bolddeskmobileSDK.enums

/**
 * Enum Class to represent HTTP method.
 */
enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH,
    /**
     * MULTIPART is not an HTTP verb. It is listed here as its own request kind.
     */
    MULTIPART,
}
