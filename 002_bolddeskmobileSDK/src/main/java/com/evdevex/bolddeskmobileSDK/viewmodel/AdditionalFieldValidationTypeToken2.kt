/*
 * Gson takes AdditionalFieldValidation from this subclass's declared superclass type, read
 * reflectively at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

class AdditionalFieldValidationTypeToken2 : TypeToken<AdditionalFieldValidation>()
