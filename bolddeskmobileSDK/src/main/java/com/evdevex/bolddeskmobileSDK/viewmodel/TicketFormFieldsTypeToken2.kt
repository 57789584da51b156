/*
 * Keeps List<FormFieldModel> at runtime, the same as TicketFormFieldsTypeToken1, so Gson decodes
 * FormFieldModel elements.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class TicketFormFieldsTypeToken2 : TypeToken<List<FormFieldModel>>()
