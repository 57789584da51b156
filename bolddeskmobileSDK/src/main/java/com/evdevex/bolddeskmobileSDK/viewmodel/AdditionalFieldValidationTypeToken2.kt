/*
 * A second Gson TypeToken capturing AdditionalFieldValidation, the same type as its sibling class.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

class AdditionalFieldValidationTypeToken2 : TypeToken<AdditionalFieldValidation>()
