package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

/**
 * Gson reads AdditionalFieldValidation from this subclass's generic supertype through its type.
 */
class AdditionalFieldValidationTypeToken2 : TypeToken<AdditionalFieldValidation>()
