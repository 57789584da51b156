package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

/**
 * Named subclass so the ExceptionMessage type survives erasure for Gson.
 */
class ExceptionMessageTypeToken1 : TypeToken<ExceptionMessage>()
