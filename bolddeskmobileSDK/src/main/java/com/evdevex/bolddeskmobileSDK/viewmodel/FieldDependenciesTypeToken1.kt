/*
 * Gson TypeToken that keeps the element type of List<FieldDependencyModel> at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

class FieldDependenciesTypeToken1 : TypeToken<List<FieldDependencyModel>>()
