package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BasicFieldModel

/**
 * Its type lets Gson build BasicFieldModel items rather than generic maps.
 */
class PriorityFieldItemsTypeToken2 : TypeToken<List<BasicFieldModel>>()
