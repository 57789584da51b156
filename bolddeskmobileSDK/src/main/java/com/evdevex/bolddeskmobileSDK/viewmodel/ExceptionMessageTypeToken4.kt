/*
 * Subclasses Gson's TypeToken so ExceptionMessage can be named at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken4 : TypeToken<ExceptionMessage>()
