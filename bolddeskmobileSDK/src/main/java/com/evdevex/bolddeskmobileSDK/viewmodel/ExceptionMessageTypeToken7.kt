/*
 * Extends Gson's TypeToken to carry ExceptionMessage through to runtime reflection.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken7 : TypeToken<ExceptionMessage>()
