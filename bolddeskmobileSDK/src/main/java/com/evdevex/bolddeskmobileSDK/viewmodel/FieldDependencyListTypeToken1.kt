/*
 * Subclassing TypeToken keeps List<FieldDependencyModel> past erasure, so Gson builds typed list
 * elements.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

class FieldDependencyListTypeToken1 : TypeToken<List<FieldDependencyModel>>()
