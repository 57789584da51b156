/*
 * Gson TypeToken subclass that captures ExceptionMessage as its type argument, which its getType
 * returns at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTokenA : TypeToken<ExceptionMessage>()
