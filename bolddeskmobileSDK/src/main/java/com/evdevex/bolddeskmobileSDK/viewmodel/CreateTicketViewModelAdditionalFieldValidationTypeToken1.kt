/*
 * Captures AdditionalFieldValidation as a runtime Type so Gson can deserialize JSON into it.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.AdditionalFieldValidation

class CreateTicketViewModelAdditionalFieldValidationTypeToken1 : TypeToken<AdditionalFieldValidation>()
