/*
 * A second Gson TypeToken that keeps the element type of List<DynamicFieldModel> at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel

class DynamicFieldItemsTypeToken2 : TypeToken<List<DynamicFieldModel>>()
