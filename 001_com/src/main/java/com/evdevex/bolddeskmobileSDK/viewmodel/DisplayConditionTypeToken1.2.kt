package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

/**
 * Subclassing TypeToken keeps DisplayCondition as a runtime type for Gson.
 */
class DisplayConditionTypeToken1 : TypeToken<DisplayCondition>()
