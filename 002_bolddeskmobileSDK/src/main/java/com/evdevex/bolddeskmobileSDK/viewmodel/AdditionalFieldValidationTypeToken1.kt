/*
 * Token capturing AdditionalFieldValidation so Gson can map JSON onto that model type.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

class AdditionalFieldValidationTypeToken1 : TypeToken<AdditionalFieldValidation>()
