/*
 * A Gson TypeToken subclass, so Gson can read the LookUpFieldConfiguration type at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration

class LookUpFieldConfigurationTypeToken1 : TypeToken<LookUpFieldConfiguration>()
