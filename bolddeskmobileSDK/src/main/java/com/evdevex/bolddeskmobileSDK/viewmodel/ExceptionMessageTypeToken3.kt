/*
 * Captures ExceptionMessage as a Gson runtime type through TypeToken subclassing.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken3 : TypeToken<ExceptionMessage>()
