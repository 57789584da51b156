package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

/**
 * A named subclass fixes ExceptionMessage as the token's type for Gson lookups.
 */
class ExceptionMessageTypeToken2 : TypeToken<ExceptionMessage>()
