package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel

/**
 * Keeps the List<LookUpFieldModel> element type available to Gson at runtime.
 */
class LookUpFieldsTypeToken1 : TypeToken<List<LookUpFieldModel>>()
