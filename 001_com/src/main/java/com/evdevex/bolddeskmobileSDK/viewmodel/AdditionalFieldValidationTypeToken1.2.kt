package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

/**
 * Subclassing TypeToken keeps AdditionalFieldValidation as a runtime type for Gson.
 */
class AdditionalFieldValidationTypeToken1 : TypeToken<AdditionalFieldValidation>()
