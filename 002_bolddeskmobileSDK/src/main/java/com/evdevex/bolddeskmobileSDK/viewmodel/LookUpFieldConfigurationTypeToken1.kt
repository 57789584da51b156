/*
 * Token capturing LookUpFieldConfiguration so Gson can map JSON onto that model type.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration

class LookUpFieldConfigurationTypeToken1 : TypeToken<LookUpFieldConfiguration>()
