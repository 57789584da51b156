package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.DynamicFieldModel

/**
 * Captures List<DynamicFieldModel>, which type erasure would otherwise lose from a plain List
 * class.
 */
class DynamicFieldItemsTypeToken1 : TypeToken<List<DynamicFieldModel>>()
