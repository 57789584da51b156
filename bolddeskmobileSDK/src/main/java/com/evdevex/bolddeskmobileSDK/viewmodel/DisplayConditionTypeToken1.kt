/*
 * Gson TypeToken that captures DisplayCondition for use at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

class DisplayConditionTypeToken1 : TypeToken<DisplayCondition>()
