package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

/**
 * Gson reads DisplayCondition from this subclass's generic supertype through its type.
 */
class DisplayConditionTypeToken2 : TypeToken<DisplayCondition>()
