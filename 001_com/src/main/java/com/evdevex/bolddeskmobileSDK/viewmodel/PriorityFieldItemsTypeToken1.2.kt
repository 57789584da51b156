package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel

/**
 * Keeps the List<BasicFieldModel> element type available to Gson at runtime.
 */
class PriorityFieldItemsTypeToken1 : TypeToken<List<BasicFieldModel>>()
