package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

/**
 * Gson type token for deserializing a single ExceptionMessage error body.
 */
class ExceptionMessageTypeToken1: TypeToken<ExceptionMessage>()
