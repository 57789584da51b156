/*
 * Gson TypeToken that captures ExceptionMessage for use at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken1 : TypeToken<ExceptionMessage>()
