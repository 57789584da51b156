/*
 * Gson TypeToken that captures ServerExceptionMessage so its type is kept at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ServerExceptionMessage

class ServerExceptionMessageTypeToken1 : TypeToken<ServerExceptionMessage>()
