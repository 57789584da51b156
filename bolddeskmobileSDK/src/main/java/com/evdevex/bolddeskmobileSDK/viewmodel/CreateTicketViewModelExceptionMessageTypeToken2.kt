/*
 * Gson subclass giving a reflective Type for ExceptionMessage during JSON conversion.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.ExceptionMessage

class CreateTicketViewModelExceptionMessageTypeToken2 : TypeToken<ExceptionMessage>()
