/*
 * Gson TypeToken that keeps the element type of List<BasicFieldModel> at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel

class PriorityFieldItemsTypeToken1 : TypeToken<List<BasicFieldModel>>()
