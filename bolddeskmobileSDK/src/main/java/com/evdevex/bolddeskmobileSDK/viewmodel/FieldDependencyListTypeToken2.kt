/*
 * Gson reads the element type FieldDependencyModel from this token, yielding typed list items
 * rather than maps.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

class FieldDependencyListTypeToken2 : TypeToken<List<FieldDependencyModel>>()
