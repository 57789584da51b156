package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.FieldDependencyModel

/**
 * Pass its type to Gson so each list item becomes FieldDependencyModel.
 */
class FieldDependenciesTypeToken2 : TypeToken<List<FieldDependencyModel>>()
