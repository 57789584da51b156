package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage

/**
 * Carries the same type argument as ServerExceptionMessageTypeToken1.
 */
class ServerExceptionMessageTypeToken2 : TypeToken<ServerExceptionMessage>()
