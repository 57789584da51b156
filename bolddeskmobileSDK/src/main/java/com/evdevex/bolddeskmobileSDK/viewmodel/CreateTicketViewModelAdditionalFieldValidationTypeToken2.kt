/*
 * Gson subclass exposing AdditionalFieldValidation as a Type for parsing calls that take one.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

class CreateTicketViewModelAdditionalFieldValidationTypeToken2 : TypeToken<AdditionalFieldValidation>()
