package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage

/**
 * Gson reads ServerExceptionMessage from this superclass's generic signature at runtime.
 */
class ServerExceptionMessageTypeToken1 : TypeToken<ServerExceptionMessage>()
