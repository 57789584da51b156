/*
 * Gson subclass preserving the element type of List<FormFieldModel> lost to erasure.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class CreateTicketViewModelFormFieldListTypeToken2 : TypeToken<List<FormFieldModel>>()
