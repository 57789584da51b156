package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency

/**
 * Subclassing TypeToken keeps the generic type at runtime for Gson deserialization.
 */
class BrandFormDependencyTypeToken1 : TypeToken<BrandFormDependency>()
