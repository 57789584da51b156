/*
 * A Gson TypeToken for ExceptionMessage, resolved from its generic superclass.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken8 : TypeToken<ExceptionMessage>()
