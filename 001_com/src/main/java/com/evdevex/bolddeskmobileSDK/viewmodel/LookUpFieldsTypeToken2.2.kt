package com.evdevex.bolddeskmobileSDK.viewmodel

import com.google.gson.reflect.TypeToken
import com.evdevex.bolddeskmobileSDK.models.LookUpFieldModel

/**
 * Its type lets Gson build LookUpFieldModel items rather than generic maps.
 */
class LookUpFieldsTypeToken2 : TypeToken<List<LookUpFieldModel>>()
