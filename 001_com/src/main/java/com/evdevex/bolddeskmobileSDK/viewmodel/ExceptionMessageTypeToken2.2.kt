package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

/**
 * Gson type token handleApiException uses to parse error response bodies.
 */
class ExceptionMessageTypeToken2 : TypeToken<ExceptionMessage>()
