package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel

/**
 * Its type gives Gson the element type DynamicFieldModel, not only List.
 */
class DynamicFieldItemsTypeToken2 : TypeToken<List<DynamicFieldModel>>()
