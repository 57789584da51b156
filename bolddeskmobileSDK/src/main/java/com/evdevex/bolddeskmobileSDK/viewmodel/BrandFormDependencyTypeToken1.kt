/*
 * Gson TypeToken that captures BrandFormDependency for use at runtime.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency

class BrandFormDependencyTypeToken1 : TypeToken<BrandFormDependency>()
