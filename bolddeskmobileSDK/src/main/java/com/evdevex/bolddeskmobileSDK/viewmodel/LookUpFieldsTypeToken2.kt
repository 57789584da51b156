/*
 * A second Gson TypeToken that keeps the element type of List<LookUpFieldModel> at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel

class LookUpFieldsTypeToken2 : TypeToken<List<LookUpFieldModel>>()
