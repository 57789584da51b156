/*
 * Gson subclass giving a reflective Type for DisplayCondition during JSON conversion.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

class CreateTicketViewModelDisplayConditionTypeToken2 : TypeToken<DisplayCondition>()
