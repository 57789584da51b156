/*
 * Keeps the ExceptionMessage type readable at runtime by extending Gson TypeToken.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTypeToken6 : TypeToken<ExceptionMessage>()
