/*
 * A second Gson TypeToken that keeps the element type of List<FormFieldModel> at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class FormFieldsTypeToken2 : TypeToken<List<FormFieldModel>>()
