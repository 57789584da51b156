/*
 * Gson takes LookUpFieldConfiguration from this subclass's declared superclass type through
 * reflection when instantiated.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldConfiguration

class LookUpFieldConfigurationTypeToken2 : TypeToken<LookUpFieldConfiguration>()
