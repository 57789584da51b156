/*
 * Gson TypeToken subclass whose captured type, ExceptionMessage, is the same as
 * ExceptionMessageTokenA's.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class ExceptionMessageTokenB : TypeToken<ExceptionMessage>()
