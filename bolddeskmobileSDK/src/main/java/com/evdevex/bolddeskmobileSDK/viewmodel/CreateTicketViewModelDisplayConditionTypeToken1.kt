/*
 * Captures DisplayCondition as a Type for Gson, usable wherever a TypeToken is expected.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

class CreateTicketViewModelDisplayConditionTypeToken1 : TypeToken<DisplayCondition>()
