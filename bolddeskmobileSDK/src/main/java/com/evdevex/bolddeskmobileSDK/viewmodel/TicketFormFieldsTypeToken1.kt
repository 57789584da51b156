/*
 * A Gson TypeToken subclass that keeps List<FormFieldModel>, a type that erasure drops.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class TicketFormFieldsTypeToken1 : TypeToken<List<FormFieldModel>>()
