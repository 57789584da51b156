/*
 * Gson reads DisplayCondition from this subclass's generic superclass when the token is created.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DisplayCondition

class DisplayConditionTypeToken2 : TypeToken<DisplayCondition>()
