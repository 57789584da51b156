/*
 * Token carrying List<FormFieldModel>, letting Gson parse JSON arrays into form field models.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FormFieldModel

class FormFieldListTypeToken1 : TypeToken<List<FormFieldModel>>()
