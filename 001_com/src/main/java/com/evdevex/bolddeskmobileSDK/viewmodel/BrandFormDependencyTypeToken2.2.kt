package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency

/**
 * Gson reads BrandFormDependency from this subclass's generic supertype through its type.
 */
class BrandFormDependencyTypeToken2 : TypeToken<BrandFormDependency>()
