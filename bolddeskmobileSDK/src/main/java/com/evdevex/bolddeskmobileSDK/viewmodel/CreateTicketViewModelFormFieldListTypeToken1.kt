/*
 * Captures List<FormFieldModel> as a runtime type so Gson can build typed lists.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class CreateTicketViewModelFormFieldListTypeToken1 : TypeToken<List<FormFieldModel>>()
