/*
 * Gson reads BrandFormDependency from this subclass's generic superclass when converting JSON.
 */
package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.BrandFormDependency

class BrandFormDependencyTypeToken2 : TypeToken<BrandFormDependency>()
