/*
 * Captures ExceptionMessage as a Type for Gson to parse error payloads into.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class CreateTicketViewModelExceptionMessageTypeToken1 : TypeToken<ExceptionMessage>()
