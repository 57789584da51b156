package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

/**
 * Keeps the List<FieldDependencyModel> element type available to Gson at runtime.
 */
class FieldDependenciesTypeToken1 : TypeToken<List<FieldDependencyModel>>()
