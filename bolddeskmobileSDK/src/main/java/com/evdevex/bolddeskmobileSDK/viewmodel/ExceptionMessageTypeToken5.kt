/*
 * A Gson TypeToken subclass that records ExceptionMessage as its type argument.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken5 : TypeToken<ExceptionMessage>()
