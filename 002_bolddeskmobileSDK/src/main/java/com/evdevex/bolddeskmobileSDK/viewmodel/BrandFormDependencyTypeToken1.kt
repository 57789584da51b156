/*
 * Captures BrandFormDependency as a Gson type token for reflective JSON conversion.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency

class BrandFormDependencyTypeToken1 : TypeToken<BrandFormDependency>()
