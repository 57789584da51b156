/*
 * Hands Gson the DisplayCondition type for converting JSON to and from objects.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

class DisplayConditionTypeToken1 : TypeToken<DisplayCondition>()
