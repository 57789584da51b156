package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

/**
 * Carries the same type argument as ExceptionMessageTypeToken1.
 */
class ExceptionMessageTypeToken2 : TypeToken<ExceptionMessage>()
