/*
 * Its generic superclass supplies List<FormFieldModel> to Gson, surviving runtime type erasure.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class FormFieldListTypeToken2 : TypeToken<List<FormFieldModel>>()
