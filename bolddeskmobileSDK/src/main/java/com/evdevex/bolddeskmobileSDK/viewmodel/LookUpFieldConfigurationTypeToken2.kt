/*
 * A Gson TypeToken subclass that carries the LookUpFieldConfiguration type, identical to
 * LookUpFieldConfigurationTypeToken1.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration

class LookUpFieldConfigurationTypeToken2 : TypeToken<LookUpFieldConfiguration>()
